package com.galnotra.sdk.gamekit.fau

import android.text.TextUtils
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.RequestParamsUtil
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.constant.PublisherType
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * 文件上传接口实现
 *
 * @param v2Dispatcher dispatcher the v2 upload pipeline runs on.
 * @suppress Hide from public API.
 */
class FauKitServiceImpl(
    private val v2Dispatcher: CoroutineDispatcher = Dispatchers.IO
) : FauKitService {

    private val tag = "FauKitServiceImpl"

    //fau/v1/upload_url 获取cdn上传前置url
    private val fauUrlPath = "fau/v1/upload_url"

    private val client: OkHttpClient by lazy {
        OkHttpClient()
    }

    /**
     * This client is separate from the v1 client, so the v2 timeouts do not affect uploadFile.
     */
    private val v2Client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(V2_CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
            .readTimeout(V2_READ_WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
            .writeTimeout(V2_READ_WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The dispatcher is a constructor parameter, so the pipeline's thread can be chosen when the
     * instance is created.
     */
    private val v2Scope: CoroutineScope = CoroutineScope(SupervisorJob() + v2Dispatcher)

    /**
     * One-shot guard for [sweepOrphanTmpFiles]: the CAS on this flag lets
     * only the first uploadFileV2 launch of this instance run the sweep,
     * even when several uploads start in parallel.
     */
    private val tmpSweepDone = AtomicBoolean(false)

    /**
     * 资源上传
     */
    @Deprecated("Use uploadFileV2")
    override fun uploadFile(
        localFilePath: String,
        uid: Long,
        callback: FauResultCallback
    ) {
        LLog.reportTraceLog(tag, "filePath = $localFilePath, uid = $uid")
        val localFile = File(localFilePath)
        // Each failure path reports on the UI thread and returns before any request is made.
        if (!localFile.exists()) {
            runOnUiThread { callback.onResult(false, 70000001, "") }
            return
        }
        if (TextUtils.isEmpty(SDKConfig.configParams.fauUrl)) {
            runOnUiThread { callback.onResult(false, 70000005, "") }
            return
        }
        val accountService = ServiceManager.getInstance().get(AccountService::class.java)
        if (accountService?.getCurrentUser() == null) {
            runOnUiThread { callback.onResult(false, 70000006, "") }
            return
        }
        val fauKitRegion: String = fauRegion()
        val fauSdkType: String = fauSdkType()

        val publicParams = RequestParamsUtil.buildRequestParams(mutableMapOf())


        // The file parameter is the MD5 of the local path string, not of the file contents.
        val url = "${SDKConfig.configParams.fauUrl.toHttpUrl().resolve(fauUrlPath)}" +
                "?&env=${fauEnv()}&production=SDK&uid=${uid}&file=${EncryptUtils.encryptMD5(localFilePath)}&region=$fauKitRegion&sdk_type=$fauSdkType&$publicParams"
        LLog.reportTraceDebugLog(tag, url)
        val request = Request.Builder()
            .url(url)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.re(tag, "fetch url failure, exception = $e")
                runOnUiThread { callback.onResult(false, 70000002, e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    try {
                        val result = response.body?.string().orEmpty()
                        val jsonObject = JSONObject(result)
                        val code = jsonObject.optInt("code")
                        val data = jsonObject.optJSONObject("data")
                        val uploadUrl = data?.optString("url").orEmpty()
                        val cdn = data?.optString("cdn").orEmpty()
                        // The fields object is checked as a string, so a missing fields object
                        // gives "" and fails the check below.
                        val fields = data?.optJSONObject("fields") ?: ""
                        if (!TextUtils.isEmpty(uploadUrl) && !TextUtils.isEmpty(fields.toString()) && !TextUtils.isEmpty(cdn)) {
                            LLog.reportTraceLog(tag, "fau cdn = $cdn")
                            upload(uploadUrl, localFilePath, fields.toString(), cdn, callback)
                        } else {
                            LLog.re(tag, "uploadUrl = $uploadUrl, cdn = $cdn")
                            runOnUiThread { callback.onResult(false, code, "") }
                        }
                    } catch (e: Exception) {
                        LLog.re(tag, "fau fetch url exception : $e")
                        runOnUiThread { callback.onResult(false, 70000004, e.message) }
                    }
                } else {
                    response.close()
                    runOnUiThread { callback.onResult(false, response.code, "") }
                }
            }
        })
    }

    private fun upload(
        uploadUrl: String,
        filePath: String,
        fields: String,
        cdn: String,
        callback: FauResultCallback
    ) {
        try {
            val localFile = File(filePath)
            val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            val params = JSONObject(fields)
            val iterator = params.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Each fields value is cast to String. A non-string value throws, and the catch
                // below reports the failure.
                val value = params[key] as String
                multipartBodyBuilder.addFormDataPart(key, value)
            }

            val fileRequestBody = FauProgressRequestBody(
                localFile,
                "application/octet-stream".toMediaTypeOrNull(),
                object : ProgressListener {
                    override fun onProgress(progress: Int) {
                        runOnUiThread { callback.onProgress(progress.toFloat()) }
                    }
                }
            )
            multipartBodyBuilder.addFormDataPart(
                "file",
                localFile.name,
                fileRequestBody
            )
            val request = Request.Builder()
                .url(uploadUrl)
                .post(multipartBodyBuilder.build())
                .build()
            // The result and progress callbacks are posted to the UI thread from OkHttp's callback
            // thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LLog.re(tag, "upload failure, exception = $e")
                    runOnUiThread { callback.onResult(false, 70000003, e.message) }
                }

                override fun onResponse(call: Call, response: Response) {
                    LLog.d(tag, "onResponse: $cdn")
                    response.close()
                    if (response.isSuccessful) {
                        runOnUiThread { callback.onResult(true, 0, cdn) }
                    } else {
                        runOnUiThread { callback.onResult(false, response.code, "") }
                    }
                }
            })
        } catch (e: Exception) {
            LLog.re(tag, "fau upload file exception : $e")
            runOnUiThread { callback.onResult(false, 70000004, e.message) }
        }
    }

    override fun uploadFileV2(
        config: FauUploadConfig?,
        progressCallback: FauProgressCallback?,
        finishCallback: FauUploadV2Callback?
    ): String {
        // finishCallback is REQUIRED: without it there'd be no way to tell
        // the caller that the pipeline finished (success or failure). Fail
        // fast before allocating a task; the returned taskId is empty.
        if (finishCallback == null) {
            // No task is created on this path, so nothing is registered and the caller gets an
            // empty taskId.
            LLog.e("FauKitService", "[FAU] uploadFileV2 aborted: finishCallback is null (required)")
            return ""
        }
        val task = FauUploadTask()
        // Expose the caller's finishCallback on the task so a cancel can
        // deliver its result to the right listener.
        task.pendingFinishCallback = finishCallback
        // The task is registered before any validation, so cancelUpload and the orphan sweep can
        // see it from the moment its taskId is returned.
        FauUploadTaskRegistry.register(task)
        LLog.reportTraceLog(
            "FauKitService",
            "[FAU] create taskId=${task.taskId} requestId=${task.requestId}"
        )
        // config is REQUIRED: report the error through the finish callback.
        if (config == null) {
            LLog.e("FauKitService", "[FAU] uploadFileV2 taskId=${task.taskId} config is null (required)")
            task.finishOnce(
                70000001,
                "config is null",
                finishCallback = finishCallback
            )
            return task.taskId
        }
        // Snapshot config synchronously so caller's mutation after this
        // call can't race with the async pipeline reading config fields.
        val snapshot = try {
            // Failure here reuses code 70000001, the same code as a missing config.
            config.snapshot()
        } catch (e: Exception) {
            LLog.re(
                "FauKitService",
                "[FAU] uploadFileV2 taskId=${task.taskId} config snapshot failed: ${e.javaClass.simpleName}"
            )
            task.finishOnce(
                70000001,
                "config snapshot failed: ${e.message}",
                finishCallback = finishCallback
            )
            return task.taskId
        }
        // The SupervisorJob means one failed launch does not cancel other uploads running in
        // v2Scope.
        v2Scope.launch {
            // Orphan tmp sweep, once per instance, before the pipeline.
            // runCatching is deliberate: sweep is best-effort — a failure here
            // must not abort the actual pipeline.
            if (tmpSweepDone.compareAndSet(false, true)) {
                runCatching { sweepOrphanTmpFiles() }
            }
            try {
                runPipeline(snapshot, task, progressCallback, finishCallback)
            } catch (e: FauCancelledException) {
                task.finishOnce(
                    70000008,
                    "cancelled",
                    finishCallback = finishCallback
                )
            } catch (e: FauImageProcessException) {
                task.finishOnce(
                    e.errorCode,
                    e.message,
                    finishCallback = finishCallback
                )
            } catch (e: FauStageException) {
                task.finishOnce(e.errorCode, e.message, finishCallback = finishCallback)
            } catch (e: Throwable) {
                LLog.re("FauKitService", "[FAU] pipeline unexpected", Exception(e))
                task.finishOnce(
                    70000000,
                    e.message,
                    finishCallback = finishCallback
                )
            } finally {
                // Delete the task's src_ and img_ tmp files regardless of outcome.
                task.cleanupTmpFiles()
            }
        }
        return task.taskId
    }

    /**
     * Runs [block] and translates caught throwables into SDK-owned stage markers.
     *
     * - Throwables already marked FauCancelledException / FauStageException /
     *   FauImageProcessException propagate unchanged.
     * - IOException is remapped to FauCancelledException when the task is
     *   flagged for cancellation (or already finished), otherwise to
     *   FauStageException with [ioCode].
     * - OOM is remapped to FauStageException when [oomCode] is supplied;
     *   otherwise it is re-thrown so the caller treats it as an unexpected
     *   error.
     * - Any other exception is wrapped in FauStageException with [unexpectedCode].
     */
    private inline fun <T> runStage(
        task: FauUploadTask,
        stageName: String,
        unexpectedCode: Int,
        ioCode: Int = unexpectedCode,
        oomCode: Int? = null,
        block: () -> T
    ): T {
        // The three SDK exception types are rethrown first because the generic Exception branch
        // below would otherwise re-wrap FauCancelledException and FauStageException and lose their
        // codes.
        return try {
            block()
        } catch (e: FauCancelledException) {
            throw e
        } catch (e: FauImageProcessException) {
            throw e
        } catch (e: FauStageException) {
            throw e
        } catch (e: java.io.IOException) {
            // An IOException after cancelRequested or isFinished is reported as a cancel rather
            // than a stage failure, so the caller gets the cancel result instead of ioCode.
            if (task.cancelRequested || task.isFinished) throw FauCancelledException()
            throw FauStageException(ioCode, "$stageName io: ${e.message}")
        } catch (e: OutOfMemoryError) {
            if (oomCode != null) {
                throw FauStageException(oomCode, "$stageName oom: ${e.message}")
            }
            throw e
        } catch (e: Exception) {
            throw FauStageException(unexpectedCode, "$stageName failed: ${e.message}")
        }
    }

    /**
     * Cancels a v2 upload task. Returns true only when the cancel result was
     * delivered to the task's pending finish callback.
     */
    override fun cancelUpload(taskId: String?): Boolean {
        val task = taskId?.let { FauUploadTaskRegistry.get(it) }
        if (task == null) {
            LLog.reportTraceLog("FauKitService", "[FAU] cancel taskId=$taskId accepted=false (absent)")
            return false
        }
        // The cancel flag is set before finishOnce, so the pipeline's next checkCancelled or
        // runStage IOException is treated as a cancel.
        task.requestCancel()
        val callback = task.pendingFinishCallback
        // With no pending callback, or when finishOnce returns false, the cancel is reported as
        // not accepted even though the flag is set.
        val delivered = callback?.let {
            task.finishOnce(
                70000008,
                "cancelled by caller",
                finishCallback = it
            )
        } ?: false
        LLog.reportTraceLog("FauKitService", "[FAU] cancel taskId=$taskId accepted=$delivered")
        return delivered
    }

    /**
     * Synchronous pipeline body (runs on v2Scope thread). Throws
     * [FauStageException] with the target error code; the top-level
     * uploadFileV2 launch catches and translates.
     */
    @Suppress("LongMethod")
    private fun runPipeline(
        cfg: FauUploadConfig,
        task: FauUploadTask,
        progressCallback: FauProgressCallback?,
        finishCallback: FauUploadV2Callback
    ) {
        // 1. validate not-null + non-empty
        validateParams(cfg)
        // This is the first cancel point, before any file I/O.
        checkCancelled(task)

        // 2. resolve source file (URI → tmp copy, or localFilePath as-is)
        val sourceFile: File = runStage(
            task, "source", 70000002,
            ioCode = 70000002
        ) {
            resolveSourceFile(cfg, task)
        }

        // 3. login check
        val accountService = ServiceManager.getInstance().get(AccountService::class.java)
        // The login check runs after the source is resolved, so a URI copy may already exist. The
        // launch's finally block deletes it.
        if (accountService?.getCurrentUser() == null) {
            throw FauStageException(
                70000006,
                "not logged in"
            )
        }

        // 4. fau url presence check (fail-fast before any network call)
        val fauUrl = SDKConfig.configParams.fauUrl
        if (TextUtils.isEmpty(fauUrl)) {
            throw FauStageException(
                70000003,
                "fau url not delivered by parkway"
            )
        }

        // 5. image processing:
        //   - imageProcessConfig == null → the source file is uploaded as-is
        //     with a sniffed content type.
        //   - imageProcessConfig != null → FauImageProcessor writes its output
        //     under `cacheDir/lilith_fau`.
        val processed: FauImageProcessor.Output = if (cfg.imageProcessConfig != null) {
            // This check is outside runStage, so a null context surfaces as
            // IllegalArgumentException in the launch's Throwable branch with code 70000000, not
            // 70000007.
            val ctx = SDKConfig.context ?: throw IllegalArgumentException("sdk context null")
            val imgTmpDir = java.io.File(ctx.cacheDir, TMP_DIR_NAME)
            runStage(
                task, "image", 70000007,
                ioCode = 70000007,
                oomCode = 70000007
            ) {
                FauImageProcessor.process(
                    srcFile = sourceFile,
                    config = cfg.imageProcessConfig,
                    tmpDir = imgTmpDir,
                    task = task
                )
            }
        } else {
            // Without image processing the source file is uploaded unchanged. Its content type is
            // sniffed from the file.
            FauImageProcessor.Output(
                file = sourceFile,
                contentType = FauContentSniffer.sniff(sourceFile)
            )
        }
        // Cancellation is checked before object key hashing, which reads the source file.
        checkCancelled(task)

        // 6. object key: user-supplied cdnFileName, otherwise derived from the source file
        val objectKey = FauObjectKeyResolver.resolve(
            cdnFileName = cfg.cdnFileName,
            file = sourceFile,
            shouldAbort = { task.cancelRequested || task.isFinished }
        ) ?: run {
            checkCancelled(task)
            throw FauStageException(
                70000000,
                "object key md5 failed"
            )
        }
        checkCancelled(task)

        // 7. upload_url link
        val uploadInfo = runStage(
            task, "upload_url", 70000003,
            ioCode = 70000005
        ) {
            // fauUrl was checked non-empty in step 4, so it is non-null here.
            fetchUploadInfo(fauUrl!!, cfg, objectKey, task)
        }
        checkCancelled(task)

        // 8. CDN upload
        runStage(
            task, "cdn_transfer", 70000004,
            ioCode = 70000005
        ) {
            uploadToCdn(uploadInfo, processed, objectKey, task, progressCallback)
        }

        // 9. success — emit the final 1.0 progress tick if it wasn't reached yet,
        // then deliver the result.
        if (task.maxProgress < 1.0f) {
            task.maxProgress = 1.0f
            task.postProgress(1.0f, progressCallback)
        }
        task.finishOnce(
            0,
            cdnUrl = uploadInfo.cdnUrl,
            contentType = processed.contentType,
            finishCallback = finishCallback
        )
    }

    /**
     * Pick the File for the upload pipeline.
     *
     *  - URI branch: URI → `cacheDir/lilith_fau/src_<taskId>`, registered as a
     *    tmp file of the task and deleted once the upload ends.
     *  - localFilePath branch: returns the caller-owned File as-is — never
     *    registered as tmp, never deleted.
     */
    private fun resolveSourceFile(cfg: FauUploadConfig, task: FauUploadTask): File {
        val uri = cfg.localFileUri
        if (uri == null) {
            // validateParams guarantees exactly one of path or URI, so a null URI means the path
            // is non-empty here.
            val path = requireNotNull(cfg.localFilePath)
            val f = File(path)
            // isFile rejects directories as well as missing paths.
            if (!f.isFile) {
                throw FauStageException(
                    70000002,
                    "file not exist"
                )
            }
            return f
        }
        val ctx = SDKConfig.context ?: throw IllegalArgumentException("sdk context null")
        val dir = java.io.File(ctx.cacheDir, TMP_DIR_NAME)
        // mkdirs returns false when another upload creates the directory first, so existence is
        // checked again before failing.
        if (!dir.exists() && !dir.mkdirs() && !dir.exists()) {
            throw FauStageException(
                70000002, "tmp dir create failed"
            )
        }
        val tmp = java.io.File(dir, "$TMP_SRC_PREFIX${task.taskId}")
        // The tmp file is registered before the copy, so a partial copy is still deleted by
        // cleanupTmpFiles when the read fails or is cancelled.
        task.addTmpFile(tmp)
        // Guard copy with task.cancelRequested so a cancel mid-URI-read
        // doesn't burn I/O on a doomed upload.
        try {
            ctx.contentResolver.openInputStream(uri)?.use { input ->
                tmp.outputStream().use { out ->
                    val buf = ByteArray(COPY_BUF_SIZE)
                    while (true) {
                        // Cancellation is checked once per 64 KiB chunk.
                        checkCancelled(task)
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                    }
                }
            } ?: throw FauStageException(
                70000002, "uri open failed"
            )
        } catch (e: FauStageException) {
            throw e
        } catch (e: FauCancelledException) {
            // User-initiated cancel — propagate so uploadFileV2 routes to
            // the cancel finish branch instead of reporting a file error.
            throw e
        } catch (e: SecurityException) {
            throw FauStageException(
                70000002,
                "uri open denied: ${e.message}"
            )
        } catch (e: Exception) {
            throw FauStageException(
                70000002,
                "uri read failed: ${e.message}"
            )
        }
        return tmp
    }

    /**
     * Checks the caller's config and throws with code 70000001 on the first problem found.
     */
    private fun validateParams(cfg: FauUploadConfig) {
        val pc = cfg.imageProcessConfig
        val error: String? = when {
            // The first matching rule wins. An empty localFilePath counts as absent.
            cfg.localFilePath.isNullOrEmpty() && cfg.localFileUri == null -> "localFilePath or localFileUri required"
            !cfg.localFilePath.isNullOrEmpty() && cfg.localFileUri != null -> "localFilePath and localFileUri are mutually exclusive"
            // Only "jpg" is accepted. A null targetFormat passes.
            pc != null && pc.targetFormat != null && pc.targetFormat != "jpg" -> "unsupported targetFormat: ${pc.targetFormat}"
            // Zero or negative maxMemoryBytes is rejected; null passes.
            pc != null && pc.maxMemoryBytes != null && pc.maxMemoryBytes <= 0L -> "maxMemoryBytes <= 0"
            else -> null
        }
        if (error != null) {
            throw FauStageException(
                70000001,
                error
            )
        }
    }

    /**
     * Holds the parsed upload_url response: the upload target, the form fields to send with it,
     * and the CDN address reported on success.
     */
    private class UploadInfo(val uploadUrl: String, val fields: JSONObject, val cdnUrl: String)

    private fun fetchUploadInfo(
        fauUrl: String,
        cfg: FauUploadConfig,
        objectKey: String,
        task: FauUploadTask
    ): UploadInfo {
        val base = fauUrl.toHttpUrlOrNull()
            ?: throw FauStageException(70000003, "invalid fau url")
        /**
         * resolve treats the base path like a directory only if it ends in "/". For example, base
         * path "/a/b" resolves to "/a/fau/v1/upload_url", while "/a/b/" resolves to
         * "/a/b/fau/v1/upload_url".
         */
        val endpoint = base.resolve(fauUrlPath)
            ?: throw FauStageException(70000003, "invalid fau url")
        val fauKitRegion: String = fauRegion()
        val fauSdkType: String = fauSdkType()

        // cacheControl and ext from fauConfig (if provided) are passed to the query builder.
        val extraParams = linkedMapOf<String, String>(
            "env" to fauEnv(),
            "production" to "SDK",
            "uid" to cfg.uid.toString(),
            "file" to objectKey,
            "region" to fauKitRegion,
            "sdk_type" to fauSdkType
        )
        val url = FauQueryBuilder.build(
            endpoint, extraParams, cfg.fauConfig?.cacheControl, cfg.fauConfig?.ext,
            commonParamsQuery = RequestParamsUtil.buildRequestParams(mutableMapOf())
        )
        // Only log host + path + param KEYS, never VALUES.
        LLog.reportTraceLog(
            "FauKitService",
            "[FAU] fetch upload_url host=${url.host} path=${url.encodedPath} keys=${url.queryParameterNames}"
        )
        val request = Request.Builder().url(url).build()
        val call = v2Client.newCall(request)
        /**
         * The call is handed to the task before execute blocks this thread.
         */
        task.installCall(call)
        call.execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                throw FauStageException(
                    70000003,
                    "upload_url http ${resp.code}"
                )
            }
            val json = try {
                JSONObject(body)
            } catch (e: Exception) {
                throw FauStageException(
                    70000003,
                    "upload_url parse failed"
                )
            }
            val data = json.optJSONObject("data")
            // data may be null; nonNullString then yields "", which fails the payload check below.
            val uploadUrl = data.nonNullString("url")
            val cdn = data.nonNullString("cdn")
            val fields = data?.optJSONObject("fields")
            // The server's "code" field is only included in the message; it does not become the
            // error code.
            if (uploadUrl.isEmpty() || cdn.isEmpty() || fields == null) {
                throw FauStageException(
                    70000003,
                    "upload_url invalid payload code=${json.optInt("code")}"
                )
            }
            return UploadInfo(uploadUrl, fields, cdn)
        }
    }

    /**
     * JSONObject.optString can return the literal "null" for a JSON null
     * value, so missing and null values are mapped to "" explicitly.
     */
    private fun JSONObject?.nonNullString(key: String): String {
        // org.json's isNull is true both for a missing key and for JSON null.
        if (this == null || isNull(key)) return ""
        return optString(key)
    }

    private fun uploadToCdn(
        info: UploadInfo,
        processed: FauImageProcessor.Output,
        objectKey: String,
        task: FauUploadTask,
        progressCallback: FauProgressCallback?
    ) {
        val mb = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Values go through toString, so numeric or boolean fields are sent as their text form.
        for (key in info.fields.keys()) {
            mb.addFormDataPart(key, info.fields[key].toString())
        }
        // The file part uses the processed file's content type.
        val mediaType = processed.contentType.toMediaTypeOrNull()
        // The multipart `filename` field is the object key.
        val progressBody = FauProgressRequestBodyV2(processed.file, mediaType, task) { f ->
            task.postProgress(f.toFloat(), progressCallback)
        }
        // The multipart filename is the object key, not the local file name.
        mb.addFormDataPart("file", objectKey, progressBody)
        val request = Request.Builder().url(info.uploadUrl).post(mb.build()).build()
        val call = v2Client.newCall(request)
        task.installCall(call)
        // use closes the response and its body even when the status check throws.
        call.execute().use { resp ->
            if (!resp.isSuccessful) {
                throw FauStageException(
                    70000004,
                    "cdn upload http ${resp.code}"
                )
            }
        }
    }

    internal fun fauRegion(): String {
        // Foreign builds use "global-g" for the Lilith publisher and "global" otherwise; domestic
        // builds use "cn".
        return if (SDKConfig.isForeign) {
            if (SDKConfig.publisher == PublisherType.TYPE_LILITH) {
                "global-g"
            } else {
                "global"
            }
        } else {
            "cn"
        }
    }

    /**
     * Debug builds use "qc" or "qc-f", release builds "prod" or "prod-f". The "-f" variants are
     * for publishers other than Lilith.
     */
    internal fun fauSdkType(): String {
        return if (SDKConfig.isDebug) {
            if (SDKConfig.publisher == PublisherType.TYPE_LILITH) {
                "qc"
            } else {
                "qc-f"
            }
        } else {
            if (SDKConfig.publisher == PublisherType.TYPE_LILITH) {
                "prod"
            } else {
                "prod-f"
            }
        }
    }

    /**
     * Debug builds use env "d", release builds "p".
     */
    internal fun fauEnv(): String = if (SDKConfig.isDebug) "d" else "p"

    private class FauCancelledException : Exception("cancelled")

    private class FauStageException(val errorCode: Int, message: String) : Exception(message)

    /**
     * A finished task also counts as cancelled, so work stops once any result has been delivered.
     */
    private fun checkCancelled(task: FauUploadTask) {
        if (task.cancelRequested || task.isFinished) throw FauCancelledException()
    }

    /**
     * Best-effort orphan tmp sweep.
     *
     * Runs once per instance inside the first uploadFileV2 launch (gated by
     * [tmpSweepDone]). Walks `cacheDir/lilith_fau` and deletes every file
     * whose name maps to no taskId, or to a taskId no longer in
     * [FauUploadTaskRegistry]. Files of live tasks are preserved.
     */
    private fun sweepOrphanTmpFiles() {
        // Without a context the cache directory is unknown, so the sweep is skipped.
        val ctx = SDKConfig.context ?: return
        val dir = java.io.File(ctx.cacheDir, TMP_DIR_NAME)
        // listFiles returns null when the directory does not exist, so there is nothing to sweep.
        val entries = dir.listFiles() ?: return
        var deleted = 0
        for (f in entries) {
            val name = f.name
            val ownerTaskId = tmpFileOwnerTaskId(name)
            // Files owned by a task still in the registry are kept. Names with no owner are
            // deleted.
            if (ownerTaskId != null && FauUploadTaskRegistry.get(ownerTaskId) != null) continue
            // A delete that throws counts as not deleted.
            if (runCatching { f.delete() }.getOrDefault(false)) deleted++
        }
        if (deleted > 0) {
            LLog.reportTraceLog("FauKitService", "[FAU] sweep orphan tmp files count=$deleted")
        }
    }

    /**
     * Map a tmp filename back to the taskId that owns it. Returns null for
     * unknown / malformed names.
     * img_ has `<taskId>_<seq>`; src_ has just `<taskId>`.
     */
    private fun tmpFileOwnerTaskId(name: String): String? {
        return when {
            // For example, "src_abc" maps to "abc" and "img_abc_3" maps to "abc". "src_" alone
            // maps to null.
            name.startsWith(TMP_SRC_PREFIX) -> name.removePrefix(TMP_SRC_PREFIX)
                .takeIf { it.isNotEmpty() }
            name.startsWith(TMP_IMG_PREFIX) -> name.removePrefix(TMP_IMG_PREFIX)
                .substringBefore('_')
                .takeIf { it.isNotEmpty() }
            else -> null
        }
    }

    companion object {
        internal const val TMP_DIR_NAME = "lilith_fau"
        internal const val TMP_SRC_PREFIX = "src_"
        internal const val TMP_IMG_PREFIX = "img_"

        // Buffer size for copying a content URI into the src_ tmp file.
        private const val COPY_BUF_SIZE = 64 * 1024

        // Timeouts of the v2 OkHttp client.
        private const val V2_CONNECT_TIMEOUT_SEC = 10L
        private const val V2_READ_WRITE_TIMEOUT_SEC = 60L

        private const val TAG_V2 = "FauKitService"
    }
}
