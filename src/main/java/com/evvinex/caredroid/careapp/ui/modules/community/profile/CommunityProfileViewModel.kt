/*
 * Backs a community profile screen by holding the current community user and their notifications
 * in query live data and merging the two into one profile value. Each source is re-queried when
 * its cached model class changes. Changing the avatar takes two requests in order: the image is
 * uploaded as multipart, and only a successful upload leads to the avatar update with the returned
 * id. Results from both requests become view state changes.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import androidx.lifecycle.MediatorLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.service.api.community.CommunityUploadApi
import com.evvinex.caredroid.careapp.service.api.community.CommunityUserApi
import com.evvinex.caredroid.careapp.service.api.community.model.UpdateAvatarBody
import com.evvinex.caredroid.careapp.service.executor.exception.NoNetworkException
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.perform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class CommunityProfileViewModel : BaseAndroidViewModel() {

    val userLiveData: QueryMutatableLiveData<CommunityUser> by queryItemLazy<CommunityUser>()

    internal val notificationsLiveData: QueryListMutatableLiveData<CommunityNotification> by queryItemsLazy<CommunityNotification>()

    /**
     * Emits only once both sources hold a value. After that, any new non-null value from either
     * source pushes a fresh pair built from the latest user and list, while a null value leaves
     * the last pair in place.
     */
    val profileLiveData: MediatorLiveData<UserAndNotifications> by lazy {
        MediatorLiveData<UserAndNotifications>().apply {
            val combine = {
                val user = userLiveData.value
                val notifications = notificationsLiveData.value
                if (user != null && notifications != null) {
                    value = UserAndNotifications(user, notifications)
                }
            }
            addSource(userLiveData) { if (it != null) combine() }
            addSource(notificationsLiveData) { if (it != null) combine() }
        }
    }

    fun File.toMultipartBodyImagePart(): MultipartBody.Part {
        return MultipartBody.Part.createFormData("files[]", name,
                RequestBody.create(MediaType.parse("image/*"),
                        this))
    }

    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> = listOf(
            CommunityUser::class.java,
            CommunityNotification::class.java
    )

    /**
     * Handles exactly the two classes listed above; any other class matches no branch and triggers
     * no query.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        when (dataClass) {
            CommunityUser::class.java -> {
                userLiveData.query()
            }
            CommunityNotification::class.java -> {
                notificationsLiveData.query()
            }
        }
    }

    /**
     * Data, errors and exception are each checked independently, so a result carrying more than
     * one of them reports each in turn, and only the first error is shown.
     */
    suspend fun setAvatar(user: CommunityUser, uploadId: Long) {
        CommunityUserApi.instance.perform {
            updateAvatar(user.username, UpdateAvatarBody(uploadId))
        }.run {
            data?.run {
                updateViewState(ViewStateChange.SubmitSuccess)
            }
            errors?.run {
                updateViewState(ViewStateChange.SubmitFailure(errors[0]))
            }
            exception?.run {
                handleException(exception)
            }
        }
    }

    fun uploadAvatar(user: CommunityUser, file: File) {
        // Runs on the IO pool; if the upload returns no data, setAvatar is never called and the
        // avatar stays unchanged.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            CommunityUploadApi.instance.perform { uploadAvatar(file.toMultipartBodyImagePart(), user.numericId, "avatar", true) }.run {
                data?.run {
                    setAvatar(user, data.id)
                }
                errors?.run {
                    updateViewState(ViewStateChange.SubmitFailure(errors[0]))
                }
                exception?.run {
                    handleException(exception)
                }
            }
        }
    }

    /**
     * NoNetworkException maps to NoNetwork, and every other throwable maps to FatalError.
     */
    suspend fun handleException(e: Throwable) {
        when (e) {
            is NoNetworkException -> updateViewState(ViewStateChange.NoNetwork)
            else -> updateViewState(ViewStateChange.FatalError)
        }
    }

    /**
     * The pair that profileLiveData emits.
     */
    data class UserAndNotifications(
        val user: CommunityUser,
        val notifications: List<CommunityNotification>
    )
}
