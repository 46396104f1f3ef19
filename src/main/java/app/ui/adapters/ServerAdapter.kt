/*
 * Shows the configured servers as focusable cards and marks as connected the one whose URL
 * credentials match those saved in the "UnitVPrefs" preferences. setServers replaces the list and
 * rebinds every row. Each bind reads the server's name and URL, parses the URL with
 * parseCredentials, and compares base URL, username and password with the saved values. Click, key
 * and focus handlers are attached to the card on each bind, and the focus style is applied right
 * away from the card's current focus.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ServerClickListener
import com.example.unitv.R
import com.example.unitv.models.AppInfoModel
import java.net.URI

/**
 * Adapter para exibir a lista de servidores
 */
class ServerAdapter(val clickListener: RowClickCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Typed as Any, but onBindViewHolder casts each element to AppInfoModel.UrlModel, so any other
     * element type throws during binding.
     */
    val servers = mutableListOf<Any>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_server_user, parent, false)
        return ServerViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val serverHolder = holder as ServerViewHolder
        val server = servers[position]
        val click: RowClickCallback = clickListener
        val url = server as AppInfoModel.UrlModel


        var serverName = ""
        // An exception while reading the name leaves it empty, and an empty or blank name shows as
        // "Servidor Principal".
        server.let {
            try {

                serverName = it.name
            } catch (e: Exception) {
            }
        }
        if (serverName.isBlank()) {
            serverName = "Servidor Principal"
        }

        serverHolder.titleView.text = serverName

        // Check if selected based on URL credentials
        val prefs = holder.itemView.context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val savedUrl = prefs.getString("baseUrl", null)
        val savedUsername = prefs.getString("username", null)
        val savedPassword = prefs.getString("password", null)

        val urlString = url.url
        val creds = if (!urlString.isNullOrBlank()) parseCredentials(urlString) else null
        // A server counts as connected only if its URL parses to credentials and all three parts
        // equal the saved strings exactly. A missing saved value never matches.
        val isSelected = creds != null && creds.baseUrl == savedUrl && creds.username == savedUsername && creds.password == savedPassword

        // Atualiza o status
        serverHolder.statusView.text = if (isSelected) "Status: Conectado" else "Status: Disponível"

        val ownerAdapter = serverHolder.adapter

        // Configurar ouvintes de foco e clique
        serverHolder.cardView.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            onFocusChangeListener = ServerFocusListener(serverHolder, isSelected, ownerAdapter)
            // One listener instance serves the card, the row and the key listener, so clicks and
            // key activation go through the same handler.
            val clickListenerInstance = ServerClickListener(serverHolder, click, 3, url)
            setOnClickListener(clickListenerInstance)
            holder.itemView.setOnClickListener(clickListenerInstance)
            setOnKeyListener(GridKeyListener(0, clickListenerInstance, serverHolder))

        }

        // Atualizar visual com base no foco
        val hasFocus = serverHolder.cardView.isFocused
        // Styling from the card's current focus covers a recycled card that is already focused,
        // since a focus listener reacts only to later changes.
        ServerViewHolder.applyFocusStyle(serverHolder, isSelected, ownerAdapter, hasFocus)
    }

    /**
     * Atualiza a lista de servidores
     */
    fun setServers(newServers: List<Any>) {
        servers.clear()
        servers.addAll(newServers)
        // The elements are copied into servers, so later changes to the caller's list do not reach
        // the adapter until setServers is called again.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = servers.size

    fun parseCredentials(data: String): ServerCredentials? {
        return try {
            val trimmed = data.trim()
            val uri = URI(trimmed)
            val baseUrl = buildString {
                // A missing scheme defaults to http. A URI without a host makes the whole function
                // return null from inside buildString.
                append(uri.scheme ?: "http")
                append("://")
                append(uri.host ?: return null)
                if (uri.port != -1) {
                    append(":").append(uri.port)
                }
                append("/")
            }
            // Pairs without "=" or with an empty key are skipped, and toMap keeps the last value
            // of a repeated key.
            val params = uri.query?.split("&")?.mapNotNull {
                val idx = it.indexOf("=")
                if (idx <= 0) null else it.substring(0, idx) to it.substring(idx + 1)
            }?.toMap().orEmpty()

            val username = params["username"]?.trim()
            val password = params["password"]?.trim()

            // Null is returned for blank or missing credentials and for any string that URI cannot
            // parse.
            if (username.isNullOrBlank() || password.isNullOrBlank()) null
            else ServerCredentials(baseUrl, username, password)
        } catch (e: Exception) {
            null
        }
    }
}
