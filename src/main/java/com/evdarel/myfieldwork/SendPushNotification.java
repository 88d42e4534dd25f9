/*
 * Sends a typed message to a remote PHP endpoint as a form POST, along with the recipient
 * identifier and sender taken from the launching Intent. onCreate checks connectivity through the
 * application-wide Controller, and only when online does it wire the send button. The click starts
 * a LongOperation task with the URL, recipient, message and sender in that positional order. The
 * task shows a progress dialog on the UI thread, performs the POST and reads the reply in the
 * background, then reports success or the captured error in a toast.
 */
package com.evdarel.myfieldwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SendPushNotification extends Activity {
    TextView sendTo;

    Button btnSend;
    EditText txtMessage;

    Controller aController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBAdapter.init(this);
        setContentView(R.layout.send_push_notification);

        // The application object is cast to Controller, so the application class must be
        // Controller or this line throws ClassCastException.
        aController = (Controller) getApplicationContext();

        // Check if Internet present
        if (!aController.isConnectingToInternet()) {

            // Internet Connection is not present
            aController.showAlertDialog(
                    SendPushNotification.this,
                    "Internet Connection Error",
                    "Please connect to working Internet connection", false);
        } else {
            // Extras are read only on the online path. When offline the views stay unbound and the
            // button gets no listener, so nothing can be sent from this screen.
            Intent i = getIntent();
            String name = i.getStringExtra("name");
            final String imei = i.getStringExtra("imei");

            final String sendfrom = i.getStringExtra("sendfrom");

            // Input field
            txtMessage = (EditText) findViewById(R.id.txtMessage);
            sendTo = (TextView) findViewById(R.id.sendTo);
            // Button Click Event
            btnSend = (Button) findViewById(R.id.btnSend);
            sendTo.setText("Send To : " + name);

            btnSend.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {

                    String message = txtMessage.getText().toString();

                    // Call AsyncTask to perform network operation on a separate thread

                    String serverURL = "http://www.mobileapp.example/gcm_server_files/sendpush.php";

                    // Argument order matters: doInBackground reads urls[0] as the endpoint,
                    // urls[1] as imei (data1), urls[2] as the message (data2) and urls[3] as
                    // sendfrom (data3).
                    new LongOperation().execute(serverURL, imei, message, sendfrom);

                    // The field is cleared as soon as the task is queued, before the server
                    // answers, so a failed send leaves no text to retry with.
                    txtMessage.setText("");

                }
            });

        }
    }

    public class LongOperation extends AsyncTask<String, Void, String> {
        /**
         * Written on the background thread in doInBackground and read in onPostExecute; a non-null
         * value means the request failed.
         */
        private String Error = null;
        /**
         * Created when the task is constructed, which happens inside the click handler on the UI
         * thread with this activity as context.
         */
        private ProgressDialog Dialog = new ProgressDialog(SendPushNotification.this);
        /**
         * Accumulates the form body; a new task is created for each click, so it starts empty for
         * every send.
         */
        String data = "";
        int sizeData = 0;

        protected void onPreExecute() {
            // NOTE: You can call UI Element here.

            //Start Progress Dialog (Message)

            Dialog.setMessage("Please wait..");
            Dialog.show();
        }

        // Call after onPreExecute method
        protected String doInBackground(String... urls) {

        /************ Make Post Call To Web Server ***********/
            BufferedReader reader = null;
            String Content = "";
            // Send data
            try {

                // Defined URL  where to send data
                URL url = new URL(urls[0]);

                // Send POST data request

                if (!urls[1].equals("")) {
                    // Each non-empty value is appended as "&name=value" with both sides
                    // URL-encoded. For imei "123", message "hi there" and an empty sendfrom, the
                    // body becomes "&data1=123&data2=hi+there".
                    data += "&" + URLEncoder.encode("data1", "UTF-8") + "=" + URLEncoder.encode(urls[1], "UTF-8");
                }
                if (!urls[2].equals("")) {
                    data += "&" + URLEncoder.encode("data2", "UTF-8") + "=" + URLEncoder.encode(urls[2], "UTF-8");
                }
                if (!urls[3].equals("")) {
                    data += "&" + URLEncoder.encode("data3", "UTF-8") + "=" + URLEncoder.encode(urls[3], "UTF-8");
                }
                URLConnection conn = url.openConnection();
                // setDoOutput makes the connection carry a request body, which for an HTTP URL
                // turns the request into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();

                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Each reply line is stored with a trailing newline, so a one-line reply "OK"
                // yields "OK\n".
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line + "\n");
                }
                // Append Server Response To Content String
                Content = sb.toString();
            } catch (Exception ex) {
                // Some exceptions carry no message, so toString is the fallback that keeps Error
                // non-null whenever a failure occurred.
                Error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            } finally {
                try {
                    // Any exception from closing is swallowed, so it cannot replace the returned
                    // content or the recorded Error.
                    reader.close();
                } catch (Exception ex) {
                }
            }

            return Content;
        }

        protected void onPostExecute(String Content) {
            // Close progress dialog
            Dialog.dismiss();
            // The dialog is dismissed first in both outcomes. On success the server reply is
            // appended directly after "Message sent." with no separator.
            if (Error != null) {

                Toast.makeText(getBaseContext(), "Error: " + Error, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getBaseContext(), "Message sent." + Content, Toast.LENGTH_LONG).show();
            }
        }

    }

}
