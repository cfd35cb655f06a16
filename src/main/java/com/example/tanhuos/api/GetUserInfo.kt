/*
 * Fetches the current user with a JSON GET on /user, then hands the decoded user to resolve or any
 * error to reject.
 */
package com.example.tanhuos.api

import com.example.tanhuos.api.model.UserInfoData

object GetUserInfo : (((UserInfoData) -> Unit), ((ResponseError) -> Unit)) -> Unit {
    override fun invoke(resolve: (UserInfoData) -> Unit, reject: (ResponseError) -> Unit) {
        HttpHelps.get().get_json("/user").success(UserInfoSuccessHandler(resolve)).error(UserInfoErrorHandler(reject))
    }
}
