/*
 * A Promise executor that trades the stored refresh token for a new one over HTTP, settling with a
 * String.
 */
package com.example.tanhuos.api

import com.example.tanhuos.utils.PreferencesUtil
import com.valratra.library.core.EHttp
import com.valratra.library.core.go

class RefreshTokenLambda(val helps: HttpHelps):
    (((String) -> Unit), ((String) -> Unit)) -> Unit
{
    override fun invoke(resolve: (String) -> Unit, reject: (String) -> Unit) {
        val refreshToken = PreferencesUtil.getString("REFRESH_TOKEN")
        // An empty stored token rejects at once with an empty reason and sends no request.
        if(refreshToken == "") {
            reject("");
            return;
        }
        val params: HashMap<String, String> = hashMapOf(
            "client_id" to "YOUR_CLIENT_ID",
            "client_secret" to "YOUR_CLIENT_SECRET",
            "refresh_token" to refreshToken);
        // The success handler receives both settle functions, reject first; the failure handler
        // receives only reject.
        EHttp( HttpHelps.RefreshTokenSetup(params) )
            .go<ResponseBody>(helps.RefreshTokenSuccess(reject, resolve),
                helps.RefreshTokenFailure(reject), HttpHelps.RefreshTokenProgress)
    }
}
