/*
 * Converts between Java objects and JSON text with Jackson and downloads the body of a URL as a
 * string. makeJson writes through a generator into a StringWriter, and the two parseJson methods
 * read text into a generic Map or into a given class, each creating a fresh ObjectMapper.
 * downJsonData opens a connection with 10-second timeouts and joins the lines of a 200 response,
 * returning an empty string on any other status or on error.
 */
package jp.elbeza.minime.common.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.elbeza.minime.DebugManager;

public class JsonUtil {

	/**
	 * JsonObject을 String으로 변환한다.
	 * 
	 * @param jsonObj
	 * @return
	 * @throws Exception
	 */
    public static String makeJson(Object jsonObj) throws Exception {
        String jsonStr = null;
        StringWriter writer = null;
        
        try {
        	ObjectMapper objectMapper = new ObjectMapper();
        	writer = new StringWriter();
            JsonGenerator json = objectMapper.getFactory().createGenerator(writer);
            objectMapper.writeValue(json, jsonObj);
            // The generator buffers its output, so it is flushed before the writer's contents are
            // read.
            json.flush();
            writer.flush();
            jsonStr = writer.toString();    
        }
        catch( Exception e ) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // writer is null only if building the mapper failed; the NullPointerException from
            // close is then swallowed.
            try { writer.close(); } catch( Exception e ) { }
        }
        
        return jsonStr;
    }

    /**
     * Json to Map
     * 
     * @param jsonStr
     * @return
     * @throws Exception
     */
    public static Map<String, Object> parseJson(String jsonStr) throws Exception {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            
            // The anonymous TypeReference keeps the generic type, so nested JSON objects come back
            // as maps and arrays as lists.
            Map<String, Object> resultMap = objectMapper.readValue(jsonStr, new TypeReference<Map<String, Object>>() { } );
            
            return resultMap;
        }
        catch( Exception e ) {
            e.printStackTrace();
            throw e;
        }
    }
    
    /**
     * Json to object of the given class
     * 
     * @param jsonStr
     * @param theClass
     * @return
     * @throws Exception
     */
    public static Object parseJson(String jsonStr, Class theClass) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        // Takes a raw Class and returns Object, so the caller must cast the result.
        return objectMapper.readValue(jsonStr, theClass);
    }
    
    /**
     * url이 가리키는 파일을 다운받아서 변수로 리턴한다.
     * 
     * @param	url
     * @return string
     */
    public static String downJsonData(String url) {
    	StringBuilder html = new StringBuilder();
    	HttpURLConnection conn = null;

        try {
            URL u = new URL(url);
            
            // A URL whose protocol is https is cast to HttpsURLConnection.
            if ("https".equalsIgnoreCase(u.getProtocol())) {
              	// The cast only narrows the type; both kinds of connection are handled the same
              	// way below.
              	conn = (HttpsURLConnection) u.openConnection();
            } else {
            	conn = (HttpURLConnection) u.openConnection();
            }
            
            if(conn != null){
                // Sets a 10-second connect timeout and a 10-second read timeout.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setUseCaches(false);
                
                // getResponseCode opens the connection; any status but 200 leaves html empty, the
                // same result an error gives.
                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    
                    while(true) {
                        String line = br.readLine();
                        
                        if(line == null) {
                            break;
                        }
                        
                        // Lines are joined with no separator, so "{\n\"a\":1\n}" becomes
                        // "{\"a\":1}"; this is enough for JSON, whose strings cannot hold raw line
                        // breaks.
                        html.append(line);
                    }
                    
                    br.close();
                }
            }
        } catch(Exception ex) {
			// Only the message is logged; if the read failed partway, the text read so far is
			// still returned.
			DebugManager.printError("downJsonData() Exception", ex.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return html.toString();
    }

}
