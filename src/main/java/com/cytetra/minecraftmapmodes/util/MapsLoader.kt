package com.cytetra.minecraftmapmodes.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.InputStream
import java.io.OutputStream

class MapsLoader(private val context: Context) {

    // Copies an asset from "maps/" into the app's private files directory.
    fun copyReadAssets(fileName : String): File? {
        val assetManager = context.assets
        val outFile = File(context.filesDir,fileName)
        try {
            // If the file already exists, the private output stream below truncates and overwrites
            // it.
            outFile.createNewFile()
            assetManager.open("maps/$fileName").use { inStream ->
                // openFileOutput writes into filesDir, so outFile.name addresses the same file as
                // outFile.
                context.openFileOutput(outFile.name,Context.MODE_PRIVATE).use { outStream ->
                    copyFile(inStream,outStream)
                }
            }
        } catch (e : Exception) {
            // On a failure the file may be missing or only partly written, so none is returned.
            Log.e("MapsLoader", e.message ?: e.toString())
            return null
        }
        return outFile
    }

    private fun copyFile(`in`: InputStream, out: OutputStream) {
        val buffer = ByteArray(1024)
        var read: Int
        // read returns -1 at end of stream; only the bytes actually read are written.
        while (`in`.read(buffer).also { read = it } != -1) {
            out.write(buffer, 0, read)

        }
    }
}
