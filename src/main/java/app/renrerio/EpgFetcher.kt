/*
 * Fetches the short EPG for one live stream and hands either the listings or a message to the
 * EpgFragment. The JSON endpoint is tried first. Only a 403 whose error body contains a Cloudflare
 * block marker triggers a second request for the full XMLTV feed, which is then parsed for this
 * stream's name and channel id. Each path ends by calling setPrograms or showMessage, and
 * exceptions become a generic connection message.
 */
package app.renrerio

import android.util.Log
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.EpgParser

suspend fun EpgFetcher(
    username: String,
    password: String,
    stream: LiveStream,
    _self: EpgFragment,
 )
{
    try {
        Log.d("EPG_DEBUG", "Chamando API Retrofit para EPG...")
        // Chamada de rede
        val response = RetrofitClient.apiService.getShortEpg(
            username,
            password,
            streamId = stream.streamId
        )

        if (response.isSuccessful) {
            // A missing body gives null, which is still passed to setPrograms, and the log reports
            // size 0.
            val programList = response.body()?.epgListings
            Log.d("EPG_DEBUG", "EPG JSON OK: size=${programList?.size ?: 0}")
            _self.setPrograms(programList)
        } else {
            val code = response.code()
            // If reading the error body throws, it is treated as empty, so the Cloudflare check
            // fails and the generic failure message is shown.
            val err  = try { response.errorBody()?.string().orEmpty() } catch (e: Exception) { "" }
            Log.d("EPG_DEBUG", "Código de Resposta HTTP: $code")
            if (err.isNotBlank()) {
                Log.e("EPG_DEBUG", "Falha na resposta: ${err.take(1200)}")
            }

            // Se for bloqueio/challenge do Cloudflare, cai pro XMLTV (quando possível)
            val looksLikeCloudflare =
                code == 403 && (
                        err.contains("Cloudflare", ignoreCase = true) ||
                                err.contains("Attention Required", ignoreCase = true) ||
                                err.contains("/cdn-cgi/", ignoreCase = true) ||
                                err.contains("Sorry, you have been blocked", ignoreCase = true)
                        )

            // For example, a 403 whose body contains "/cdn-cgi/" goes to XMLTV, while a 403 with
            // an empty body or a 500 falls through to the failure message below.
            if (looksLikeCloudflare) {
                Log.w("EPG_DEBUG", "EPG JSON bloqueado (Cloudflare). Tentando XMLTV...")
                val xmlResp = RetrofitClient.apiService.getXmltv(username, password)
                if (xmlResp.isSuccessful) {
                    val xml = try { xmlResp.body()?.string().orEmpty() } catch (e: Exception) { "" }
                    Log.d("EPG_DEBUG", "XMLTV OK, len=${xml.length} preview=${xml.take(200)}")

                    // If reading the channel id throws, parsing still runs, with a null id.
                    val epgChannelId = runCatching { stream.getEpgChannelId() }.getOrNull()
                    val programs = try {
                        EpgParser.parseEpg(xml, stream.name, epgChannelId)
                    } catch (e: Exception) {
                        Log.e("EPG_DEBUG", "Erro parse XMLTV: ${e.message}")
                        emptyList()
                    }

                    if (programs.isNotEmpty()) {
                        Log.d("EPG_DEBUG", "EPG XMLTV parse OK: size=${programs.size}")
                        _self.setPrograms(programs)
                        // Every XMLTV branch returns so the generic failure message below is not
                        // shown as well.
                        return
                    } else {
                        Log.w("EPG_DEBUG", "XMLTV veio, mas não achou programas para este canal.")
                        _self.showMessage("Programação não disponível (sem epg)")
                        return
                    }
                } else {
                    val xmlCode = xmlResp.code()
                    Log.e("EPG_DEBUG", "XMLTV falhou: code=$xmlCode")
                    _self.showMessage("EPG bloqueado (Cloudflare) e XMLTV falhou ($xmlCode)")
                    return
                }
            }

            _self.showMessage("Falha ao buscar programação ($code)")
        }
    } catch (e: Exception) {
        Log.e("EPG_DEBUG", "Erro de conexão EPG: ${e.message}")
        // ✅ NÃO crashar: mensagem genérica
        _self.showMessage("Erro de conexão com EPG")
    }
}
