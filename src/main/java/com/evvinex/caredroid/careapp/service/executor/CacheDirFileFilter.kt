/*
 * Accepts every file except the given cache directory, so listing its parent leaves that directory
 * out.
 */
package com.evvinex.caredroid.careapp.service.executor

import java.io.File
import java.io.FileFilter

class CacheDirFileFilter(executor: HttpExecutor, private val cacheDir: File): FileFilter {


    override fun accept(file: File) = !file.equals(cacheDir)
}
