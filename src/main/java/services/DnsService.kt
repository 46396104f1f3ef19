/*
 * Routes DNS through a VPN interface set up with only an address and the DNS server passed in the
 * intent. Each start command closes any earlier interface before building a new one. The value
 * "none" stops the service, and onDestroy closes whatever is open.
 */
package services

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor

/** Aplica o DNS recebido em "DNS" por uma VPN local que só define o servidor DNS; "none" desliga. */
class DnsService : VpnService() {
    var vpn: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no extra, including a sticky restart with a null intent, the call returns without
        // touching the current interface.
        val dns = intent?.getStringExtra("DNS") ?: return START_NOT_STICKY
        // The old interface is closed before a new one is made, so two are never open together.
        vpn?.close()
        vpn = null
        if (dns == "none") {
            stopSelf()
            return START_NOT_STICKY
        }
        // establish can return null or throw, e.g. without VPN consent; either way vpn stays null,
        // yet START_STICKY is still returned.
        vpn = runCatching {
            Builder().setSession("DNS").addAddress("10.111.0.2", 32).addDnsServer(dns).establish()
        }.getOrNull()
        return START_STICKY
    }

    override fun onDestroy() {
        vpn?.close()
        super.onDestroy()
    }
}
