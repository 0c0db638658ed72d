@file:JvmName("NavigatorChannelKt")

package spider.solitaire.card.games.free.klondike.patience.navigator

import android.content.UriMatcher

const val URI_HOME_ID = 1

const val URI_PUZZLE = 2

const val AUTHORITY = "spider.fungame.studio"

const val HTTPS = "https"

private val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
    addURI(AUTHORITY, "home", URI_HOME_ID)
    // '*' matches one path segment, so deck/abc matches but deck/a/b does not.
    addURI(AUTHORITY, "deck/*", URI_PUZZLE)
}
