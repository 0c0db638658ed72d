/*
 * Classifies incoming links by scheme, authority and path into integer ids that callers branch on.
 */
@file:JvmName("NavigatorChannelKt")

package spider.solitaire.card.games.free.klondike.patience.navigator

import android.content.UriMatcher
import android.net.Uri

const val URI_HOME_ID = 1

const val URI_PUZZLE = 2

const val AUTHORITY = "spider.fungame.studio"

const val HTTPS = "https"

private val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
    addURI(AUTHORITY, "home", URI_HOME_ID)
    // The * wildcard stands for exactly one path segment, so deck/abc matches but deck/a/b does
    // not.
    addURI(AUTHORITY, "deck/*", URI_PUZZLE)
}

/** The matcher's id for an https link ([URI_HOME_ID], [URI_PUZZLE]), or [UriMatcher.NO_MATCH]. */
fun matchUri(uri: Uri): Int = if (uri.scheme == HTTPS) URI_MATCHER.match(uri) else UriMatcher.NO_MATCH
