/*
 * Queries external images through the app's content resolver and turns each row into a
 * GalleryImageDataModel with a content Uri and display name. It runs as an extension on
 * GalleryViewModel, reading its projection, sort order and cancellation signal and writing its
 * images, imageList and loading fields.
 */
package app.gallery.model

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.zalrirel.zenvilin.ZenviLin

suspend fun GalleryViewModel.loadGalleryImages(cursorIndex: Int) {
    cancellationSignal.setOnCancelListener(cancelListener)


    // After a prior load imageList.value is the same list as images, so this also empties images
    // before rows are appended again.
    imageList.value?.clear()

    ZenviLin.instance.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection,
        null,
        null,
        sortOrder,
        cancellationSignal
    )?.use {
        cursor ->

        Log.d("db_operations", "Cursor sayısı : ${cursor.count}")

        val columnNames: Array<String> = cursor.columnNames
        val numColumns = columnNames.size
        for (i in 0 until numColumns) {
            Log.d("db_operations", "Column Names : ${columnNames[i]}")

        }

        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
        val dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)

        while (cursor.moveToNext()) {

            val id = cursor.getLong(idColumn)
            val name = cursor.getString(displayNameColumn)
            // Appends the row id to the external images Uri, so id 42 gives that Uri ending in
            // /42.
            val contentUri: Uri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                id
            )

            val image = GalleryImageDataModel(
                uri = contentUri,
                name = name
            )


            images.add(image)
        }

        imageList.value = images


        // Set only after the list has been published.
        loading.value = true

        cursor.close()
    }

}
