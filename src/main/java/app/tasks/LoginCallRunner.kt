/*
 * Runs LoginActivity.login with the stored activity, username and password from a suspend call.
 */
package app.tasks

import com.example.unitv.activities.LoginActivity

class LoginCallRunner(
    private val activity: LoginActivity,
    private val username: String,
    private val password: String
) {

    suspend fun run() {
        LoginActivity.login(activity, username, password)
    }
}
