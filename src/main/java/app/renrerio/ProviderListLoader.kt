/*
 * Builds the Disney mini-cache by passing the fragment's providerKeywords to MiniCacheBuilder
 * under "disney".
 */
package app.renrerio

import android.content.Context
import com.example.unitv.utils.MiniCacheBuilder

// Carrega o mini-cache do provedor Disney.
internal suspend fun DisneyFragment.ProviderListLoader(context: Context, fragment: DisneyFragment): MiniCache {
    return MiniCacheBuilder.buildMiniCache(context, "disney", fragment.providerKeywords)
}
