/*
 * Builds a mini cache under the provider key paramount, matching content by the fragment's brand
 * names.
 */
package app.renrerio

import android.content.Context
import com.example.unitv.utils.MiniCacheBuilder

suspend fun ParamountCacheReader(
    context: Context,
    owner: ParamountFragment
): MiniCache {
    val brandNames = owner.brandNames

    return MiniCacheBuilder.buildMiniCache(
        context = context,
        providerKey = "paramount",
        aliases = brandNames
    )
}
