/*
 * Holds the camera screen's state as LiveData fields: photo file lists, the selected photo, card
 * types and the results of several recognition calls. Each public method runs its work inside the
 * inherited request block. File operations launch a coroutine in viewModelScope that hands this
 * view model and its arguments to a task function. Recognition methods run the call on
 * Dispatchers.IO and then publish only a successful result's data to the matching LiveData. Some
 * methods swap in fresh LiveData objects, so observers must attach after calling them.
 */
package com.teltanix.rertyh

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.teltanix.rertyh.tyhjku.BaseViewModel
import com.dffggh.jkmnlo.BusinessLicenseResponse
import com.dffggh.jkmnlo.CarIdentyResponse
import com.dffggh.jkmnlo.CarQualityResponse
import com.dffggh.jkmnlo.CardType
import com.dffggh.jkmnlo.LocationIdentyResponse
import com.dffggh.jkmnlo.RedWineResponse
import com.dffggh.jkmnlo.SealIdentyResponse
import com.dffggh.jkmnlo.ddssdd.ApiResult
import data.db.bean.FileItem
import data.repository.CameraRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraViewModel(internal val cameraRepository: CameraRepository) : BaseViewModel() {

    val fileNames = MutableLiveData<List<String>>()
    var fileList = MutableLiveData<MutableList<FileItem>>()
    val cardTypes = MutableLiveData<MutableList<CardType>>()
    var keyEvent = MutableLiveData<String>()
    var timestamp = MutableLiveData<Long>()
    // 选中的照片
    var selectedPhoto = MutableLiveData<FileItem>()
    val notifyChanged = MutableLiveData<Any>()
    // 识别结果
    val redWineResult = MutableLiveData<RedWineResponse>()
    val carQualityResult = MutableLiveData<CarQualityResponse>()
    val locationIdentyResult = MutableLiveData<LocationIdentyResponse>()
    val carIdentyResult = MutableLiveData<CarIdentyResponse>()
    val sealIdentyResult = MutableLiveData<SealIdentyResponse>()
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()

    val onAutoDelete = MutableLiveData<Any>()
    val onAutoLeave = MutableLiveData<Any>()


    /**
     * 加载卡包类型
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = request {
        // Builds nine card types in a fixed order, and only the first entry, bank card, gets true
        // as its flag.
        val cardTypeList = mutableListOf<CardType>()
        cardTypeList.add(CardType("银行卡", true))
        cardTypeList.add(CardType("身份证", false))
        cardTypeList.add(CardType("户口本", false))
        cardTypeList.add(CardType("户口本(双拼)", false))
        cardTypeList.add(CardType("护照", false))
        cardTypeList.add(CardType("驾驶证", false))
        cardTypeList.add(CardType("行驶证", false))
        cardTypeList.add(CardType("卡证", false))
        cardTypeList.add(CardType("卡证(双拼)", false))
        // Writing through value is only allowed on the main thread, so this block must run there.
        cardTypes.value = cardTypeList
    }

    /**
     * 查询文件列表
     */
    fun queryFileList(name: String? = null) = request {
        // The query runs in a separate viewModelScope coroutine, so request's block finishes
        // without waiting for the file list.
        viewModelScope.launch {
            fetchFileList()
        }
    }

    fun insertFile(photoDaoBean: FileItem, keyEvent: String) = request {
        // Swaps in a new, empty LiveData, so observers of the old instance get no further values
        // and must observe the field again after this call.
        this@CameraViewModel.keyEvent = MutableLiveData<String>()
        // Only the insert path resets timestamp, while delete and update keep the existing
        // instance.
        this@CameraViewModel.timestamp = MutableLiveData<Long>()
        viewModelScope.launch {
            insertFileTask(keyEvent, this@CameraViewModel, photoDaoBean)
        }
    }

    fun deleteFile(photoDaoBean: FileItem, keyEvent: String) = request {
        // Same swap as in insertFile, applied to keyEvent alone.
        this@CameraViewModel.keyEvent = MutableLiveData<String>()
        viewModelScope.launch {
            DeleteFile(this@CameraViewModel, photoDaoBean, keyEvent)
        }
    }

    /**
     * 修改照片
     */
    fun updateFile(photoDaoBean: FileItem, keyEvent: String) = request {
        this@CameraViewModel.keyEvent = MutableLiveData<String>()
        viewModelScope.launch {
            UpdateFile(this@CameraViewModel, photoDaoBean, keyEvent)
        }
    }

    /**
     * 查询单条文件
     */
    fun queryFile(id: Int) = request {
        // The old selectedPhoto instance is dropped before the lookup starts, so observers must
        // subscribe to the new one to receive the queried item.
        this@CameraViewModel.selectedPhoto = MutableLiveData<FileItem>()
        viewModelScope.launch {
            queryFileTask(id)
        }
    }

    /**
     * 分页查询文件
     */
    fun queryFilesPage(page: Int, pageSize: Int) = request {
        // Unlike the other queries, this runs inside request's block itself rather than in a new
        // viewModelScope coroutine.
        buildFunctionData(page, pageSize)
    }

    fun locationIdenty(access_token: String, body: HashMap<String, String>) = request {
        // The call runs on the IO dispatcher, and execution then returns to request's context,
        // where the LiveData is written.
        val locationIdentyResult = withContext(Dispatchers.IO) {
            fetchLocationIdenty(this@CameraViewModel, access_token, body)
        }
        // A non-Success result changes nothing, so the LiveData keeps any earlier value and
        // observers get no signal.
        if (locationIdentyResult is ApiResult.Success) {
            this@CameraViewModel.locationIdentyResult.value = locationIdentyResult.data
        }
    }

    fun carIdenty(access_token: String, body: HashMap<String, String>) = request {
        val carIdentyResult = withContext(Dispatchers.IO) {
            CarIdentyResult(this@CameraViewModel, access_token, body)
        }
        // The same Success-only rule applies to every recognition method below.
        if (carIdentyResult is ApiResult.Success) {
            this@CameraViewModel.carIdentyResult.value = carIdentyResult.data
        }
    }

    fun sealIdenty(access_token: String, body: HashMap<String, String>) = request {
        val sealIdentyResult = withContext(Dispatchers.IO) {
            SealIdentyResult(this@CameraViewModel, access_token, body)
        }
        if (sealIdentyResult is ApiResult.Success) {
            this@CameraViewModel.sealIdentyResult.value = sealIdentyResult.data
        }
    }

    fun carQuality(access_token: String, body: HashMap<String, String>) = request {
        val carQualityResult = withContext(Dispatchers.IO) {
            fetchCarQuality(access_token, body)
        }
        if (carQualityResult is ApiResult.Success) {
            this@CameraViewModel.carQualityResult.value = carQualityResult.data
        }
    }

    fun redWine(access_token: String, body: HashMap<String, String>) = request {
        val redWineResult = withContext(Dispatchers.IO) {
            fetchRedWine(this@CameraViewModel, access_token, body)
        }
        if (redWineResult is ApiResult.Success) {
            this@CameraViewModel.redWineResult.value = redWineResult.data
        }
    }
}
