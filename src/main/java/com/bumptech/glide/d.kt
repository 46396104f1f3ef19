package com.bumptech.glide

import android.content.Context
import java.net.NetworkInterface

/** Endereço MAC do aparelho (eth0/wlan0); "02:00:00:00:00:00" quando não há um. */
object d {
    @JvmStatic
    fun n(context: Context): String {
        val nics = try { NetworkInterface.getNetworkInterfaces()?.toList().orEmpty() } catch (e: Exception) { emptyList() }
        val mac = nics.sortedBy { if (it.name == "eth0") 0 else if (it.name == "wlan0") 1 else 2 }
            .firstNotNullOfOrNull { nic -> runCatching { nic.hardwareAddress }.getOrNull()?.takeIf { it.size == 6 } }
            ?: return "02:00:00:00:00:00"
        return mac.joinToString(":") { "%02x".format(it) }
    }
}
