/*
 * Converts between text emoticons and emoji in both directions using one ordered table.
 * replaceSmilesWithEmojis walks SMILIE_MAP in insertion order and replaces every occurrence of
 * each key, so an earlier key can consume characters a later key would have matched.
 * replaceEmojisWithSmiles walks the same order, mapping each emoji back to its key.
 */
package com.fenrovo.android.utils

class EmojiUtils {
    companion object {

        /**
         * Insertion order is kept and sets the replacement order. Keys holding &amp; and &lt; are
         * HTML-escaped, so they match escaped text.
         */
        val SMILIE_MAP = linkedMapOf(
            ":)" to "🙂",
            ":-D" to "😀",
            ":-P" to "😛",
            ":$" to "😳",
            "(H)" to "😎",
            ":-O" to "😲",
            ":|" to "😐",
            ";)" to "😉",
            ":@" to "😠",
            ":s" to "😟",
            ":(" to "🙁",
            "8o|" to "😠",
            "8-)" to "🙄",
            ":^)" to "🙄",
            "^o)" to "🤨",
            ":-S" to "😟",
            ":-#" to "🤐",
            "+o(" to "🤢",
            ":'(" to "😭",
            "(6)" to "😈",
            "8-|" to "🤓",
            "|-)" to "😪",
            "*-)" to "🤔",
            "(8)" to "🎵",
            "(B)" to "🍺",
            "(||)" to "🍜",
            "(li)" to "🌩",
            "(W)" to "🥀",
            "(G)" to "🎁",
            "(&amp;)" to "🐶",
            "(A)" to "🤠",
            "(um)" to "☂",
            "(L)" to "❤",
            "(U)" to "💔",
            "(P)" to "📷",
            "(*)" to "⭐",
            "(so)" to "⚽",
            "(Y)" to "👍",
            "(N)" to "👎",
            "(Z)" to "👶",
            "(C)" to "☕",
            "(I)" to "💡",
            "(pl)" to "🍽",
            "(co)" to "🖥",
            "&lt;:o)" to "🥳",
            "(F)" to "🌹",
            "(})" to "🤗",
            "(@)" to "🐶",
            "(O)" to "🕒",
            "(ap)" to "✈",
            "(D)" to "🍹",
            "(S)" to "🌙",
            "(pi)" to "🍕",
            "(X)" to "👧",
            "(^)" to "🎂",
            "(T)" to "📞",
            "(sn)" to "🐌",
            "(ip)" to "🌴",
            "(K)" to "💋",
            "({)" to "🤗",
            "(E)" to "✉",
            "(au)" to "🚘",
            ":[" to "🦇"

        )

        /**
         * Matches ;) only when no HTML entity body such as &amp or &#39 comes directly before it.
         * This keeps an entity's closing semicolon followed by ) from becoming a wink.
         */
        private val WINK_REGEX = Regex("(?<!&#?\\w{1,10});\\)")

        fun replaceSmilesWithEmojis(htmlString: String) : String {
            var result = htmlString
            // Matching is case-sensitive, so :s and :-S stay separate keys.
            SMILIE_MAP.forEach { (smile, emoji) ->
                result = if (smile == ";)") result.replace(WINK_REGEX, emoji) else result.replace(smile, emoji, false)
            }

            return result
        }

        fun replaceEmojisWithSmiles(bbcode: String) : String {
            var result = bbcode
            // An emoji shared by several keys, such as 😠 for :@ and 8o|, always turns back into
            // the first key in map order. After that pass no copies of the emoji remain for the
            // later key.
            SMILIE_MAP.forEach { (smile, emoji) ->
                result = result.replace(emoji, smile, false)
            }

            return result
        }
    }
}
