/*
 * Reads a JSON object saved under "pdf" in the "AmanottUser" preferences, takes its file_url, and
 * shows that address in the url text view. A background thread downloads the file into the app
 * cache, then the UI thread opens it in the PDF viewer. Each failure path (bad JSON, empty URL,
 * download error) writes its reason into the same url text view and hides the progress bar.
 */
package com.prirobex.amanott.earn;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirobex.amanott.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Earn extends AppCompatActivity {

    PDFView pdfView;
    TextView url;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);

        pdfView = findViewById(R.id.pdfView);
        url = findViewById(R.id.url);
        progressBar = findViewById(R.id.progressBar);

        SharedPreferences userPrefs = getSharedPreferences("AmanottUser", MODE_PRIVATE);
        // The "{}" fallback makes a missing preference parse as an empty object, so optString
        // yields "" and the empty-URL branch runs instead of the JSON error branch.
        String pdfString = userPrefs.getString("pdf", "{}"); // fallback empty JSON

        try {
            JSONObject pdfObj = new JSONObject(pdfString);
            String fileUrl = pdfObj.optString("file_url", "");

            url.setText(fileUrl);
            Log.d("PDF_URL", fileUrl);

            if (!fileUrl.isEmpty()) {
                progressBar.setVisibility(ProgressBar.VISIBLE);

                // The download runs off the main thread because Android rejects network I/O there;
                // the progress bar stays visible until one of the two UI callbacks below hides it.
                new Thread(() -> {
                    try {
                        File file = downloadPdf(fileUrl);
                        // View calls must happen on the UI thread, so the result is posted back
                        // before the viewer loads the file.
                        runOnUiThread(() -> {
                            pdfView.fromFile(file)
                                    .enableSwipe(true)
                                    .swipeHorizontal(false)
                                    .enableDoubletap(true)
                                    .load();

                            progressBar.setVisibility(ProgressBar.GONE);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            url.setText("Error loading PDF: " + e.getMessage());
                            progressBar.setVisibility(ProgressBar.GONE);
                        });
                    }
                }).start();

            } else {
                url.setText("File URL is empty");
            }

        } catch (JSONException e) {
            url.setText("JSON Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET, copies the response body into "temp.pdf" in the cache directory, and returns
     * that file. Each call reuses the same name, so a later download replaces the earlier copy.
     */
    private File downloadPdf(String fileUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        connection.setRequestMethod("GET");
        connection.connect();

        File file = new File(getCacheDir(), "temp.pdf");
        // Both streams close however the copy ends, and closing the input releases the connection.
        try (InputStream inputStream = connection.getInputStream();
             FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
        }
        return file;
    }
}
