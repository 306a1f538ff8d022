/*
 * Predicate over argument keys that returns true only when the deep link's b() result lacks the
 * key, whatever kind is.
 */
package app.navigation

import androidx.navigation.NavDeepLink

class DeepLinkArgumentFilter(
    private val deepLink: NavDeepLink,
    private val kind: Int
) : (String) -> Boolean {

    override fun invoke(key: String): Boolean = when (kind) {
        0 -> !deepLink.b().contains(key)

        else -> !deepLink.b().contains(key)
    }
}
