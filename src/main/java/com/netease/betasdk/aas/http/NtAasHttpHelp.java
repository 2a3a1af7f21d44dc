/*
 * Sends one HTTP or HTTPS request and reports the outcome as an NtAasCommonCodeRet, putting the
 * response body into a caller-supplied NtAasOutString. The static settings from Init pick the
 * path: SendHttpRequest calls HttpsRequest when bUseHttps is set, otherwise HttpRequest, which
 * picks HttpPost or HttpGet from the method name. Each path starts from 200/"OK" and resets to
 * HTTP_ERROR with the status code, HTTP_REQUEST_TIME_OUT, or HTTP_EXCEPTION with the exception
 * message, so no exception reaches the caller. The settings are shared by every call until Init
 * changes them.
 */
package com.netease.betasdk.aas.http;

import com.netease.betasdk.aas.NtAasCommonCodeRet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class NtAasHttpHelp {
	private static String strRequestMethod = "POST";
	private static boolean bUseHttps = true;
	private static String strCodedFormat = "UTF-8";
	/**
	 * Timeouts are in milliseconds, as setConnectTimeout and setReadTimeout expect, so 5000 means
	 * five seconds.
	 */
	private static int nConnectTimeout = 5000;
	private static int nReadDataTimeout = 5000;
	
	//初始化配置
	public static void Init(String strMethod, boolean bHttps, String strFormat, int nTimeout, int nDataTimeout) {
		// Values are stored without checks; only an exact, case-sensitive "POST" selects HttpPost
		// on the plain HTTP path, so "post" would go to HttpGet.
		strRequestMethod = strMethod;
		bUseHttps = bHttps;
		strCodedFormat = strFormat;
		nConnectTimeout = nTimeout;
		nReadDataTimeout = nDataTimeout;
	}
	
	//字符串编码处理
	private static String UrlEncoder(String str, final String encode) throws UnsupportedEncodingException {
		// URLEncoder.encode throws NullPointerException on null, so a null parameter becomes an
		// empty query instead.
		if(str == null) {
			str = "";
		}
		// The whole string is encoded, separators included: "a=1&b=2" becomes "a%3D1%26b%3D2".
		return URLEncoder.encode(str, encode);
	}
	
	//执行get请求
	private static NtAasCommonCodeRet HttpGet(String strUrl, String strParam, NtAasOutString strOut) {
		// Stays at SUCCESS unless one of the branches below resets it.
		NtAasCommonCodeRet commonCodeRet = new NtAasCommonCodeRet(NtAasCommonCodeRet.SUCCESS, "OK");
		BufferedReader in = null;
        try  
        {  
        	//对请求参数进行转码
        	strParam = strUrl + "?" + UrlEncoder(strParam, strCodedFormat);
        	//建立连接  
            URL url = new URL(strParam);  
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            //设置连接超时时间和读取超时时间  
            httpConnection.setConnectTimeout(nConnectTimeout);  
            // A connect or read that exceeds these limits throws SocketTimeoutException, which the
            // first catch handles.
            httpConnection.setReadTimeout(nReadDataTimeout);  
            
            // 设置通用的请求属性    
      	   	httpConnection.setRequestProperty("accept", "*/*");    
      	   	httpConnection.setRequestProperty("connection", "Keep-Alive");    
      	   	httpConnection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");  
            
            //连接到服务端  
      	   	httpConnection.connect();  
      	   	//获得响应状态  
            int responseCode = httpConnection.getResponseCode();  
            // Only status 200 reads a body; a 404, for example, gives HTTP_ERROR with message
            // "404" and leaves strOut unchanged.
            if(HttpURLConnection.HTTP_OK == responseCode)  
            {     
                //读取响应，设置编码防止中文乱码      	
            	in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), strCodedFormat));		
            	String line = null;  
            	while((line = in.readLine()) != null)  
        		{  
            		// Appends to whatever strOut already holds, and readLine drops line endings,
            		// so a body "a\nb" adds "ab".
            		strOut.str += line;
        		} 
            }else
            {
               commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_ERROR, Integer.toString(responseCode));
            }
            
        } catch (SocketTimeoutException tmOut)
        {
        	//请求超时
        	tmOut.printStackTrace();
        	// This catch must come before the one for Exception, since SocketTimeoutException is a
        	// subclass and would otherwise be reported as HTTP_EXCEPTION.
        	commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_REQUEST_TIME_OUT, tmOut.getLocalizedMessage());
        } catch (Exception e) 
        {
			e.printStackTrace();
			commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_EXCEPTION, e.getLocalizedMessage());
		}finally{  
            try {  
				// in is still null when the status was not 200 or the request failed before
				// reading began.
				if(in != null) {
				    in.close();  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return commonCodeRet;
	}
	
	//执行post请求
	private static NtAasCommonCodeRet HttpPost(String strUrl, String strParam, NtAasOutString strOut)
	{
		NtAasCommonCodeRet commonCodeRet = new NtAasCommonCodeRet(NtAasCommonCodeRet.SUCCESS, "OK");
		BufferedReader in = null;
        PrintWriter out = null;
        try  
        {
             //建立连接  
             URL url = new URL(strUrl);  
             // No request method is set here; getting the output stream with doOutput enabled is
             // what makes HttpURLConnection send a POST.
             HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();  
             
             //设置连接超时时间和读取超时时间  
             httpConnection.setConnectTimeout(nConnectTimeout);  
             httpConnection.setReadTimeout(nReadDataTimeout);  
             
             // 设置通用的请求属性    
             httpConnection.setRequestProperty("accept", "*/*");    
             httpConnection.setRequestProperty("connection", "Keep-Alive");    
             httpConnection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");  
           
             //POST请求  
             httpConnection.setDoOutput(true);  
             httpConnection.setDoInput(true);  
             // This PrintWriter encodes with the platform default charset; strCodedFormat is used
             // only to decode the response.
             out = new PrintWriter(httpConnection.getOutputStream());  
             
             //发送请求参数  
             out.print(strParam);  
                        
             //flush输出流的缓冲  
             out.flush();  
             //获得响应状态  
             int responseCode = httpConnection.getResponseCode();  
             
             // As in HttpGet, a body is read only for status 200, and other codes are reported as
             // HTTP_ERROR.
             if(HttpURLConnection.HTTP_OK == responseCode)  
             {  
                 //读取响应，设置编码防止中文乱码  
                 in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream(), strCodedFormat));  
                 String line = null;  
                 while((line = in.readLine()) != null)  
                 {  
                     // Lines are joined without separators and appended to the existing
                     // strOut.str.
                     strOut.str += line;  
                 }  
             }else
             {  
            	 commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_ERROR, Integer.toString(responseCode));  
             }  
        } catch (SocketTimeoutException timeOut) {
        	//请求超时
        	timeOut.printStackTrace();
        	commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_REQUEST_TIME_OUT, timeOut.getLocalizedMessage());
        } catch (Exception e) {  
            e.printStackTrace();
            commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_EXCEPTION, e.getLocalizedMessage()); 
        } finally { 
            //使用finally块来关闭输出流、输入流  
            try {  
                if(out != null) {  
                    out.close(); 
                }
                if(in != null){  
                    in.close();  
                }  
            } catch (IOException ex) {  
                ex.printStackTrace();  
            }  
        }
        return commonCodeRet;
	}
	
	//执行http请求
	private static NtAasCommonCodeRet HttpRequest(String strUrl, String strParam, NtAasOutString strOut) {
        // The comparison is exact, so any other value, including null-free lower-case variants,
        // falls through to GET.
        if(strRequestMethod.equals("POST")) {  
        	return HttpPost(strUrl, strParam, strOut);   
        }
        else {  
        	return HttpGet(strUrl, strParam, strOut);  
        }  
	}
	
	// 执行https请求
	private static NtAasCommonCodeRet HttpsRequest(String strUrl, String strParam, NtAasOutString strOut) {
		// 创建返回的应答
		NtAasCommonCodeRet commonCodeRet = new NtAasCommonCodeRet(NtAasCommonCodeRet.SUCCESS, "OK");
		// Declared outside the try so the finally block can still disconnect after a failure.
		HttpsURLConnection httpsConnection = null;

		try {
			URL url = new URL(strUrl);
			httpsConnection = (HttpsURLConnection) url.openConnection();
          
			// 设置连接超时时间和读取超时时间
			httpsConnection.setConnectTimeout(nConnectTimeout);
			httpsConnection.setReadTimeout(nReadDataTimeout);
			//设置其他属性
			httpsConnection.setDoOutput(true);  
			httpsConnection.setDoInput(true);
			httpsConnection.setUseCaches(false);
            // An unknown method name makes setRequestMethod throw ProtocolException, which is also
            // reported as HTTP_EXCEPTION.
            httpsConnection.setRequestMethod(strRequestMethod);
            // The body is sent as given, so the caller must pass it already form-encoded, such as
            // "a=1&b=2".
            httpsConnection.setRequestProperty ("content-type", "application/x-www-form-urlencoded");  
             
            //写数据  
            if(strParam != null){  
            	OutputStream outputStream = httpsConnection.getOutputStream();  
            	// Unlike HttpPost, the body is encoded with strCodedFormat.
            	outputStream.write(strParam.getBytes(strCodedFormat));  
                outputStream.close();  
            }  
             
            //获得响应状态  
            int responseCode = httpsConnection.getResponseCode();  
            if(HttpURLConnection.HTTP_OK == responseCode){
            	InputStream inputStream = httpsConnection.getInputStream();
            	InputStreamReader inputStreamReader = new InputStreamReader(inputStream, strCodedFormat);  
            	BufferedReader bufferedReader = new BufferedReader(inputStreamReader);  
            	String temp = null;  
            	StringBuffer buffer = new StringBuffer();  
            	while((temp = bufferedReader.readLine()) != null) {
            		buffer.append(temp);  
            	}
            	bufferedReader.close();  
            	inputStreamReader.close();  
            	inputStream.close();  
            	// Here strOut.str is replaced with the whole body, not appended to as on the HTTP
            	// paths.
            	strOut.str = buffer.toString();
            }else {
            	// The status code's text, such as "500", becomes the message.
            	commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_ERROR, Integer.toString(responseCode)); 
            }
        } catch (SocketTimeoutException timeOut) {
        	//请求超时
        	timeOut.printStackTrace();
        	commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_REQUEST_TIME_OUT, timeOut.getLocalizedMessage());
        } catch (Exception e) {
			e.printStackTrace();
			commonCodeRet.Reset(NtAasCommonCodeRet.HTTP_EXCEPTION, e.getLocalizedMessage());
		} finally {
			// Closes the connection's socket and so its streams, also when writing or reading failed.
			if(httpsConnection != null) {
				httpsConnection.disconnect();
			}
		}
        return commonCodeRet;	 
	}
	
	//发送http请求
	public static NtAasCommonCodeRet SendHttpRequest(String strUrl, String strPrama, NtAasOutString strOut) {
		if(bUseHttps) {
			return HttpsRequest(strUrl, strPrama, strOut);
		}else {
			return HttpRequest(strUrl, strPrama, strOut);
		}
	}
}
