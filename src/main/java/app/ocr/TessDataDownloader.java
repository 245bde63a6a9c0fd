/*
 * Creating an instance shows a dialog at once, offering to download the Tesseract data file for a
 * language. Download starts a DownloadTask, and cancel only dismisses the dialog. The task fetches
 * the language code plus ".traineddata" from a base URL stored in Hawk, with a default. It writes
 * the file into a tessdata folder under the Hawk "filePath" directory, which TessEngine also uses
 * as its data path, and tracks a percentage in progress. Afterwards, on the main thread, a
 * progress of exactly 100 means success and calls onDownloadComplete. Any other value calls
 * onDownloadFailed and deletes the partial file.
 */
package app.ocr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import app.util.AppUtils;

import com.evvofen.snap_translate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TessDataDownloader {

    public DownloadListener listener;
    public Context context;
    public String language, languageCode;

    public TessDataDownloader(Context context, String language, DownloadListener listener) {
        this.context = context;
        this.language = language;
        // The Tesseract code names both the remote file and the local file.
        this.languageCode = AppUtils.getTessLanguageCode(language);
        this.listener = listener;
        showDownloadDialog(context, language);
        Log.e("code3", "" + languageCode);
    }


    public final void showDownloadDialog(final Context context, String language) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("   " + context.getResources().getString(R.string.app_name));
        builder.setMessage(context.getResources().getString(R.string.you_need_download_language) + " " + language + " "
                + context.getResources().getString(R.string.in_the_source_language));
        // The dialog can only be closed with its buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // An AsyncTask instance runs only once, so each press creates a new task.
                new DownloadTask().execute();
            }
        });
        builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<Void, Void, Void> {

        public File tessdataDir = null;
        public File dataFile = null;
        /**
         * Starts at 1 so that a task failing before reading any byte ends below 100 and counts as
         * failed. A stream that ends short of a known length also stays below 100.
         */
        public int progress = 1;
        @SuppressLint("StaticFieldLeak")
        public ProgressDialog progressDialog;
        @Override
        public Void doInBackground(Void... voids) {
            try {
                // The code and ".traineddata" are appended directly, so a stored base URL must end
                // with a slash.
                URL url = new URL(Hawk.get("urlTessData", "https://github.com/tesseract-ocr/tessdata/raw/main/") + languageCode + ".traineddata");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // The value is -1 when the server gives no length.
                int fileLength = connection.getContentLength();
                tessdataDir = new File(Hawk.get("filePath", ""), "tessdata");

                if (!tessdataDir.exists()) {
                    // mkdir creates only the last directory level. If the "filePath" directory is
                    // missing, the write below throws, and the download counts as failed.
                    tessdataDir.mkdir();
                }

                Log.e("path2", tessdataDir.getPath());
                dataFile = new File(tessdataDir, languageCode + ".traineddata");
                if (!dataFile.exists()) {
                    dataFile.createNewFile();
                }

                // A FileOutputStream opened this way truncates an existing file, so a repeated
                // download overwrites it.
                FileOutputStream output = new FileOutputStream(dataFile);
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                int total = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                    total += len;
                    // Integer percent of the announced length, so a full read gives exactly 100.
                    // Without a length (-1) the percent stays 0 until the read ends.
                    progress = fileLength > 0 ? (int) (total * 100L / fileLength) : 0;

                    if (progress > 0) {
                        progressDialog.setProgress(progress);
                    }
                }
                // A read that ends without an error is the whole file, even with no length given.
                if (fileLength < 0) progress = 100;
                output.close();
                inputStream.close();
            } catch (Exception e) {
                Log.e( "abn","error...." + e.getMessage() + " fileName:" + languageCode);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // Only exactly 100 counts as success.
                if (progress == 100) {
                    Toast.makeText(context, "Download Success", Toast.LENGTH_SHORT).show();
                    if (listener != null) listener.onDownloadComplete(language);
                    progressDialog.dismiss();
                } else {
                    if (listener != null) listener.onDownloadFailed();

                    progressDialog.dismiss();
                    Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
                    //delete file corrupt
                    try {
                        // The path is rebuilt from tessdataDir, which stays null if the failure
                        // happened before it was set.
                        File dataFile = new File(tessdataDir, languageCode + ".traineddata");
                        if (dataFile.exists()) {
                            dataFile.delete();
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ex) {
                // An exception during the branch above leads here, even one thrown after
                // onDownloadComplete ran. The listener is then also told the download failed, and
                // the file is deleted.
                if (listener != null) listener.onDownloadFailed();
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
                Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
                //delete file
                try {
                    File dataFile = new File(tessdataDir, languageCode + ".traineddata");
                    if (dataFile.exists()) {
                        dataFile.delete();
                    }
                } catch (Exception ignored) {
                }

            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Built on the main thread before doInBackground starts, so progressDialog is set by
            // the time the loop updates it. The 100 maximum matches the percentage scale.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading file...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setProgress(1);
        }
    }

    /**
     * Both callbacks come from onPostExecute on the main thread. Each task calls at least one of
     * them.
     */
    public interface DownloadListener {

        /**
         * called when request successfully.
         */
        void onDownloadComplete(String language);

        /**
         * called when request fail.
         */
        void onDownloadFailed();
    }


}
