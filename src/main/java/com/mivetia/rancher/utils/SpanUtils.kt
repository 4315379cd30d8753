/*
 * Builds SpannableStrings for sized, colored and placeholder-filled text, and reads object field
 * values by dotted name through reflection, all via a shared SpanBuilder. highlight swaps a <% %>
 * marker for a value and colors it through setColor. buildStyledText fills %s slots from a style
 * list and colors each filled piece. findFieldValue walks into nested objects one path segment per
 * recursive call, using isSimpleType to stop at boxed primitives and strings.
 */
package com.mivetia.rancher.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.mivetia.rancher.bean.UseCoupouStrVo

class SpanUtils {

    companion object {
        val instance = SpanBuilder()
    }

    class SpanBuilder {
        /**
         * The span is inclusive at its start, so text later inserted at start also takes the size;
         * a multiple of 1.5 draws the range 50% larger.
         */
        fun setRelativeSize(str : String, multiple : Float, start : Int, end : Int) : SpannableString{
            val spannableString = SpannableString(str)
            spannableString.setSpan(RelativeSizeSpan(multiple), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return spannableString
        }

        fun setColor(str : String, start : Int, end : Int, color : String) : SpannableString{
            val spannableString = SpannableString(str)
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            return spannableString
        }

        fun highlight(str : String,param : String,color : String, dimen : Int) : SpannableString{
            // The marker runs from the first <% through the first %> and its two characters, and a
            // string lacking <% gives index -1, so substring throws. For example, "Save <%n%> now"
            // with param "5" becomes "Save 5 now", colored from 5 to 6.
            val subParam = str.substring(str.indexOf("<%"), str.indexOf("%>") + 2)
            val replace = str.replace(subParam, param)
            val start = replace.indexOf(param)
            val end = start + param.length

            if (dimen != 0) {
                setColor(replace, start, end, color)
                    .setSpan(dimen, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            return setColor(replace, start, end, color)
        }

        fun getFieldValue(obj: Any?, targetName : String): String {
            return findFieldValue(obj, targetName)
        }

        /**
         * Resolves a path such as "user.name": field user matches by prefix, the key is cut down
         * to "name", and the call repeats on user's value. Only fields declared on the object's
         * own class are scanned. A matching String or int field returns at once, while the other
         * listed types, arrays and lists give an empty string, as do null and simple objects.
         */
        @Throws(IllegalAccessException::class)
        fun findFieldValue(obj: Any?, targetName: String): String {
            var value = "";
            if (obj != null && !isSimpleType(obj)) {
                val declaredFields = obj.javaClass.declaredFields
                for (field in declaredFields) {
                    val fieldClassName = field.genericType.toString()
                    val fieldName = field.name
                    if (targetName == fieldName && "class java.lang.String" == fieldClassName) {
                        field.isAccessible = true
                        return field[obj] as String? ?: ""
                    } else if (targetName == fieldName && "int" == fieldClassName) {
                        field.isAccessible = true
                        return (field[obj] as Int).toString()
                    } else if (targetName == fieldName && ("class java.lang.Byte" == fieldClassName || "class java.lang.Short" == fieldClassName || "class java.lang.Long" == fieldClassName || "class java.lang.Double" == fieldClassName || "class java.lang.Float" == fieldClassName || "class java.lang.Boolean" == fieldClassName || fieldClassName.startsWith("java.util") || fieldClassName.startsWith("java.util.Map"))) {
                        return ""
                    } else if (targetName == fieldName) {
                        val type = field.type
                        if (type.isArray || fieldClassName.startsWith("java.util.ArrayList")) {
                            return ""
                        }
                    }
                    if (targetName.startsWith(fieldName)) {
                        field.isAccessible = true
                        // Removing the field name and then the dot turns "user.name" into "name",
                        // while a key with no dot after the name recurses with an empty key, which
                        // matches nothing.
                        var nextKey = targetName.replace(fieldName, "")
                        nextKey = if (nextKey.startsWith(".")) nextKey.replace(".", "") else ""
                        value=findFieldValue(field[obj], nextKey)
                    }
                }
            }

            return value
        }

        /**
         * Compares the runtime class's toString with boxed primitive and String class names, so
         * such values are leaves that the walk does not enter.
         */
        private fun isSimpleType(obj: Any): Boolean {
            val className = obj.javaClass.toString()
            var isSimpleType = false
            val simples = listOf<String>(
                "byte", "short", "int", "long", "double", "float", "boolean",
                "class java.lang.Byte", "class java.lang.Short", "class java.lang.Integer",
                "class java.lang.Long", "class java.lang.Double", "class java.lang.Float",
                "class java.lang.Boolean", "class java.lang.String"
            )
            for (simple in simples) {
                if (simple == className) {
                    isSimpleType = true
                    break
                }
            }
            return isSimpleType
        }

        fun buildStyledText(bean: UseCoupouStrVo?): SpannableString? {
            if (bean != null && bean.key != null) {
                var str = ""
                val numberedString = bean.key!!
                var spannableString: SpannableString? = null
                // A key without %s returns null, as does a null bean or key. Splitting gives one
                // more piece than there are placeholders, and one style per placeholder is
                // expected: "Pay %s get %s" with contents "10" and "2" yields "Pay 10 get 2" with
                // starts 4 and 11.
                if (numberedString.contains("%s")) {
                    val split = numberedString.split("%s")
                    if (bean.style != null && bean.style!!.size > 0) {
                        // Each style's start is the length of the text built before its content
                        bean.style!!.forEachIndexed { index, s ->
                            bean.style!![index].start = (str + split[index]).length
                            str += split[index] + s.content
                        }
                    }
                    str += split[split.size - 1]
                    spannableString = SpannableString(str)
                    val styleIterator = bean.style.orEmpty().iterator()
                    while (styleIterator.hasNext()) {
                        val s = styleIterator.next()
                        // The spans are exclusive at both ends, so text inserted next to a colored
                        // piece stays uncolored; the example above colors [4,6) and [11,12).
                        val end = s.start!! + s.content.length
                        val colorSpan = ForegroundColorSpan(Color.parseColor(s.color))
                        spannableString.setSpan(
                            colorSpan,
                            s.start!!,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    return spannableString
                }
            }
            return null
        }
    }
}
