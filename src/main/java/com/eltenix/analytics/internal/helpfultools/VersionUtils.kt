package com.eltenix.analytics.internal.helpfultools

import java.util.Locale
import kotlin.math.abs

class VersionUtils {

    /**
     * Компаратор версий
     */
    companion object VersionComparator {

        /**
         * Сравнивает две версии
         *
         * @param first версия один
         * @param second версия два
         * @return 0 если версии одинаковые,
         * положительное число если first старше second,
         * отрицательное число если first младше second,
         * null если версия имеет неверный формат
         */
        fun compare(first: String, second: String): Int? {
            //если версии одинаковые, то короткий путь
            if (first == second) {
                return 0
            }

            val listOne: MutableList<String> = first.split('.').toMutableList()
            val listTwo: MutableList<String> = second.split('.').toMutableList()

            // необходимо привести списки с одной длине для сравнений
            val dif = listOne.size - listTwo.size
            if (dif == 0) {
                return compareSegments(listOne, listTwo)
            }

            // заполним список недостающими нулями
            // формируем список нулей
            val zeros = mutableListOf<String>()
            for (i in 0 until abs(dif)) zeros.add("0")
            if (dif > 0)
                listTwo.addAll(zeros)
            else
                listOne.addAll(zeros)

            return compareSegments(listOne, listTwo)
        }

        fun compareSegments(first: List<String>, second: List<String>): Int? {
            for (segments in first.zip(second)) {

                if (segments.first == segments.second) continue

                val digitWordPairFirst = splitSegment(segments.first)
                if (digitWordPairFirst == null) {
                    return null
                }

                val digitWordPairSecond = splitSegment(segments.second)
                if (digitWordPairSecond == null) {
                    return null
                }

                if (digitWordPairFirst.first.toInt() != digitWordPairSecond.first.toInt()) {
                    return digitWordPairFirst.first.toInt()
                        .compareTo(digitWordPairSecond.first.toInt())
                }

                if (digitWordPairFirst.second != digitWordPairSecond.second) {
                    //первая версия не имеет приставки
                    if (digitWordPairFirst.second.isEmpty()) {
                        return -1
                    }

                    //вторая версия не имеет приставки
                    if (digitWordPairSecond.second.isEmpty()) {
                        return 1
                    }

                    //обе версии имеют приставки
                    var offFirst = digitWordPairFirst.second.lowercase(Locale.ROOT)
                    var offSecond = digitWordPairSecond.second.lowercase(Locale.ROOT)

                    //если длина смещения таблицы кодировки не одинакова, необходимо привести
                    val difLength = offFirst.length - offSecond.length
                    if (difLength != 0) {
                        val zeroes = sequence { repeat(abs(difLength)) { yield("0") } }
                            .joinToString(separator = "")

                        if (difLength > 0)
                            offSecond += zeroes
                        else
                            offFirst += zeroes
                    }

                    for (symbols in offFirst.zip(offSecond)) {
                        if (symbols.first != symbols.second) {
                            return symbols.first.compareTo(symbols.second)
                        }
                    }
                }
            }

            return 0
        }

        //на входе Segment из предыдущей функции
        //версия разбивается на 2 составляющие - цифровая версия и смещение таблицы кодировки
        fun splitSegment(segment: String): Pair<String, String>? {
            var digit = ""
            var word = ""
            segment.forEach {
                if (it.isDigit()) {
                    digit += it
                } else {
                    word += it
                }
            }

            if (digit.isEmpty()) {
                return null
            } else {
                return Pair(digit, word)
            }
        }
    }
}
