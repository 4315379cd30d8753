/*
 * Image helpers that crop a bitmap to a circle, downsample and re-encode bitmaps, write one to a
 * cache file, and fetch one over HTTP. loadSampledBitmap and compressToThreshold both pick an
 * inSampleSize that brings the longer side near 100 pixels, then pass the decoded result to
 * compressBitmap. compressBitmap PNG-encodes its input and decodes the bytes back into a new
 * bitmap. toCircleBitmap recycles its input, so callers must not use the source bitmap after the
 * call. downloadBitmap is reached through the shared instance, while every other helper lives in
 * the companion.
 */
package com.mivetia.rancher.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.mivetia.rancher.App

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * The private constructor leaves the companion's instance as the only object that can call
 * downloadBitmap.
 */
class BitmapUtils private constructor() {

    companion object {
        /**
         * 单例模式
         * */
        val instance: BitmapUtils = BitmapUtils()

        /**
         * Bitmap转换圆形
         */
        fun toCircleBitmap(bitmap: Bitmap?): Bitmap? {
            // Null input returns null before any output bitmap is allocated.
            if (bitmap == null)
                return null
            var width = bitmap.width
            var height = bitmap.height
            val roundPx: Float
            val left: Float
            val top: Float
            val right: Float
            val bottom: Float
            val dst_left: Float
            val dst_top: Float
            val dst_right: Float
            val dst_bottom: Float
            // The crop is a square whose side is the shorter dimension. A portrait or square
            // source keeps its top width-by-width block, so a 100×150 source keeps rows 0 to 100.
            if (width <= height) {
                // A corner radius of half the side turns the rounded rect into a full circle.
                // Integer division drops the half for odd sides, so a side of 101 gives a radius
                // of 50.
                roundPx = (width / 2).toFloat()
                left = 0f
                top = 0f
                right = width.toFloat()
                bottom = width.toFloat()

                // Shrinking height to width makes the output square.
                height = width

                dst_left = 0f
                dst_top = 0f
                dst_right = width.toFloat()
                dst_bottom = width.toFloat()
            } else {
                roundPx = (height / 2).toFloat()

                // Landscape sources are centred horizontally. For 150×100, clip is (150−100)/2 =
                // 25, so the source rect spans x 25 to 125 over the full height.
                val clip = ((width - height) / 2).toFloat()

                left = clip
                right = width - clip
                top = 0f
                bottom = height.toFloat()
                // Shrinking width to height makes the output square.
                width = height

                dst_left = 0f
                dst_top = 0f
                dst_right = height.toFloat()
                dst_bottom = height.toFloat()
            }

            // ARGB_8888 keeps an alpha channel, so the corners outside the circle can stay
            // transparent.
            val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val paint = Paint()
            val src = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
            val dst = Rect(dst_left.toInt(), dst_top.toInt(), dst_right.toInt(), dst_bottom.toInt())
            val rectF = RectF(dst)

            paint.isAntiAlias = true// 设置画笔无锯齿

            // Clearing to alpha 0 leaves everything outside the circle see-through.
            canvas.drawARGB(0, 0, 0, 0) // 填充整个Canvas

            // Under SRC_IN the drawn bitmap keeps its own colours and uses only this mask's
            // coverage, so the paint colour never shows in the result.
            val color = -0xbdbdbe
            paint.color = color
            // 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint)

            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)// 设置两图相交模式
            // SRC_IN——取两层绘制交集显示上层。

            canvas.drawBitmap(bitmap, src, dst, paint)
            // The caller's bitmap is recycled after drawing, so it can't be drawn or read after
            // this call returns.
            if (!bitmap.isRecycled)
                bitmap.recycle()
            return output
        }

        /**
         * 压缩图片小于指定数值kb
         */
        fun compressBitmap(image: android.graphics.Bitmap): android.graphics.Bitmap {
            val bos = java.io.ByteArrayOutputStream()
            // options is the quality passed to compress. It starts at 100 and drops by 10 on each
            // pass.
            var options = 100

            image.compress(android.graphics.Bitmap.CompressFormat.PNG, options, bos)
            //如果压缩的后图片大小大于预设大小再开始压缩
            while (bos.toByteArray().size / 1024 > 2048) {
                // The stream is reset before each pass, so it holds only the latest encoding and
                // the size test measures just that.
                bos.reset()
                try {
                    image.compress(android.graphics.Bitmap.CompressFormat.PNG, options, bos)
                } catch (e: Exception) {
                    // If compress throws, the original bitmap is returned unchanged instead of a
                    // decoded copy.
                    return image
                }

                options -= 10
            }

            // The final bytes decode into a new Bitmap, and the input image is left unrecycled.
            val isBm = java.io.ByteArrayInputStream(bos.toByteArray())
            val bmps = BitmapFactory.decodeStream(isBm, null, null)
            return bmps
        }


        /**
         * 通过路径获取图片，并进行压缩
         */
        fun loadSampledBitmap(srcPath: String): android.graphics.Bitmap {
            val options = android.graphics.BitmapFactory.Options()
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. The
            // flag must be cleared before the real decode, because otherwise decodeFile returns no
            // bitmap.
            options.inJustDecodeBounds = true
            android.graphics.BitmapFactory.decodeFile(srcPath, options)
            options.inJustDecodeBounds = false

            //最长边缩放到约100像素
            val maxLength = 100f
            var sampleSize = 0
            // Examples: 1000×600 gives 10, and 250×120 gives 2 (2.5 truncated). Equal sides, or a
            // longer side of 100 or less, fall through to 1.
            if (options.outWidth > options.outHeight && options.outWidth > maxLength) {
                sampleSize = (options.outWidth / maxLength).toInt()
            } else if (options.outWidth < options.outHeight && options.outHeight > maxLength) {
                sampleSize = (options.outHeight / maxLength).toInt()
            } else {
                sampleSize = 1
            }

            options.inSampleSize = if (sampleSize > 0) sampleSize else 1
            // The decoder rounds inSampleSize down to a power of two, so 10 acts as 8 and a 1000
            // px side decodes to 125.
            val bmp = BitmapFactory.decodeFile(srcPath, options)

            return compressBitmap(bmp)
        }

        /**
         * 压缩图片尺寸
         */
        fun compressToThreshold(image: android.graphics.Bitmap): android.graphics.Bitmap {
            val bos = java.io.ByteArrayOutputStream()

            // The first encode is at quality 100. Above 3072 KB, the reset stream is re-encoded at
            // quality 50.
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bos)
            var byteArray = bos.toByteArray()
            //如果压缩的后图片大小大于预设大小再开始压缩
            if (byteArray.size / 1024 > 3 * 1024) {
                bos.reset()
                image.compress(android.graphics.Bitmap.CompressFormat.PNG, 50, bos)
            }

            // This stream is consumed by the bounds-only decode, which is why the second decode
            // builds a fresh stream from the same bytes.
            val isBm = java.io.ByteArrayInputStream(bos.toByteArray())

            val options = android.graphics.BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, this call only fills options, and bmps is null until
            // the second decode.
            var bmps = android.graphics.BitmapFactory.decodeStream(isBm, null, options)
            options.inJustDecodeBounds = false

            //最长边缩放到约100像素
            val maxLength = 100.0f
            var sampleSize = 0
            // The sample size follows the same rule as loadSampledBitmap: the longer side divided
            // by 100 and truncated, or 1 for equal or small sides.
            if (options.outWidth > options.outHeight && options.outWidth > maxLength) {
                sampleSize = (options.outWidth / maxLength).toInt()
            } else if (options.outWidth < options.outHeight && options.outHeight > maxLength) {
                sampleSize = (options.outHeight / maxLength).toInt()
            } else {
                sampleSize = 1
            }

            if (sampleSize <= 0)
                sampleSize = 1
            options.inSampleSize = sampleSize

            bmps = BitmapFactory.decodeStream(ByteArrayInputStream(bos.toByteArray()), null, options)


            // The downsampled bitmap still goes through compressBitmap's encode and decode round
            // trip.
            return compressBitmap(bmps)
        }

        /**
         * 保存图片(结果为png格式)
         */
        fun saveTempPng(bitmap: Bitmap?): String {
            // The file is fixed in the app's cache folder, so every call overwrites it.
            val cameraPhotoPath = File(App.getAppContext().cacheDir, "temp.png").path
            // compress must report success before the stream is flushed and closed.
            var success = false
            val cameraImageFile: File
            try {
                cameraImageFile = File(cameraPhotoPath)
                var fos: FileOutputStream? = null
                fos = FileOutputStream(cameraImageFile)
                // Any exception here is printed and swallowed, including one from a null bitmap.
                // The path is returned whether or not a PNG was written.
                success = bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos)
                if (success) {
                    fos.flush()
                    fos.close()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }


            return cameraPhotoPath
        }
    }


    /**
     * Opens the URL and decodes the response body into a bitmap. The method returns null when an
     * IOException is caught or when the body does not decode as an image.
     */
    fun downloadBitmap(url: String): Bitmap? {
        var urlConnection: HttpURLConnection? = null
        var bitmap: Bitmap? = null
        var requestUrl: URL? = null
        var `is`: InputStream? = null


        try {
            requestUrl = URL(url)
        } catch (e: MalformedURLException) {
            e.printStackTrace()

        }

        try {
            urlConnection = requestUrl!!.openConnection() as HttpURLConnection
            // doInput lets the response body be read through inputStream.
            urlConnection.doInput = true
            urlConnection.connect()
            `is` = urlConnection.inputStream
            bitmap = BitmapFactory.decodeStream(`is`)
            `is`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }
}
