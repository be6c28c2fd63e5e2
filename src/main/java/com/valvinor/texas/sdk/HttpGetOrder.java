/*
 * Performs a blocking HTTP GET and packs the status code and body text into a PHttpResponse, using
 * -1 as the code for a malformed URL or any exception. SdkHelperJava and ValvinorThirdSdk call it
 * from their own worker threads and branch on the result.
 */
package com.valvinor.texas.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetOrder {
    public static PHttpResponse httpGetOrderid(String payUrl) {
        StringBuffer strBuffer;
    
        HttpURLConnection connection = null;
        InputStreamReader in = null;
    
        PHttpResponse pHttpResponse = new PHttpResponse();
    
        try {
    
        	URL url = null;
            try {
                // A malformed URL returns early with code -1 and no body, and the finally block
                // then has nothing to release.
                url = new URL(payUrl);
            } catch (Exception e) {
                e.printStackTrace();
                pHttpResponse.responseCode = -1;
                return pHttpResponse;
            }
    
            connection = (HttpURLConnection) url.openConnection();
            in = new InputStreamReader(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
            BufferedReader bufferedReader = new BufferedReader(in);
            strBuffer = new StringBuffer();
            String line = "";
            // readLine strips line terminators, so a body of "12\n34" is stored as "1234".
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line);
            }
    
            String result = strBuffer.toString();
    
            // The code is stored only after the whole body has been read, so a failure partway
            // through the read leaves the -1 set by the catch.
            pHttpResponse.responseCode = connection.getResponseCode();
    
            pHttpResponse.responseData = result;
        } catch (Exception e) {
            e.printStackTrace();
            pHttpResponse.responseCode = -1;
        } finally {
            // The connection and the reader are released on every path, including the early
            // return.
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pHttpResponse;
    }
}
