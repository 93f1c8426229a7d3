/*
 * Sends an image file to a remote recognition engine and returns the engine's text reply.
 * getWebIdentification runs three steps in order. toWebIdentificationXml builds a byte body of
 * tags holding a random key, a timestamp and an MD5 verify code, followed by the raw image bytes.
 * uploadXml POSTs that body and hands back the response stream only on HTTP 200, and
 * readInputStream drains the stream into a string. Each step logs and swallows its exception, so a
 * failure passes null down the chain and the method returns null.
 */
package com.fenvatia.ccbusiness.utils;

import android.util.Log;

import com.fenvatia.ccbusiness.httpapi.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class HttpUpload {

	//正式地址
	private static final String WEB_IDENTIFICATION_URL ="http://203.0.113.10:9099/SrvEngine";
	
	public static String getWebIdentification(String filePath){
		if(StringUtil.isEmpty(filePath))
			return null;
		byte[] c=null;
		try {
			// 1、把图片转换成XML格式
			c = toWebIdentificationXml(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("toXml", "转换XML出错");

		}
		InputStream in=null;
		try {
			// 2、请求数据 把XML格式的图片上传到识别引擎,并返回输入流
			in=uploadXml(c, WEB_IDENTIFICATION_URL);
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("uploadXml", "出错");
		}
		String content=null;
		try {
			// 3、输入流转换成字符串
			content=readInputStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("readStream", "错误");
		}
		// A null reply and an empty reply both become null, so callers only need a null check.
		return StringUtil.isEmpty(content)?null:content;
	}
	/**
	 * 输入流转换字符串(把返回的数据转换成XML)
	 * @param inputStream
	 * @return
	 * @throws IOException 
	 */
	private static String readInputStream(InputStream inputStream) throws IOException{
		// Null arrives here whenever the upload was skipped, threw, or got a non-200 status.
		if(inputStream==null){
			return null;
		}
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
				while((len=inputStream.read(buffer)) != -1){
				    bout.write(buffer, 0, len);
				 }
				 inputStream.close();
				 // ByteArrayOutputStream.toString() decodes with the platform default charset.
				 return bout.toString();
	}

	/**
	 * 把要上传的XML图片数据上传到Url地址
	 * 1.先把数据写出去,2.在获得获得返回数据的输入流
	 * @param data
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private static InputStream uploadXml(byte[] data, String path)throws IOException {
		// Stays null when data is null, path is empty, or the response code is not 200.
		InputStream inputStream=null;
		// 1.判断参数是否有效
		if(data!=null && !StringUtil.isEmpty(path)){
		// 2.把xml图片文件上传到识别引擎服务器
		URL url=new URL(path);
		HttpURLConnection connection=(HttpURLConnection) url.openConnection();
			// (1)设置允许输入流
			connection.setDoInput(true);
			// (2)设置输出流
			connection.setDoOutput(true);
			// (3)设置不允许缓存
			connection.setUseCaches(false);
			//(4)连接时间
			connection.setConnectTimeout(6000);
			// (5)设置请求方式
			connection.setRequestMethod("POST");
	
			// (6)设置请求头参数
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			// The declared length must equal the exact byte count written below, which is the
			// whole array.
			connection.setRequestProperty("Content-Length", String.valueOf(data.length));
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setInstanceFollowRedirects(true);
			//(7)开始写数据到识别引擎
			DataOutputStream os = new DataOutputStream(connection.getOutputStream());
			// 写出数据
			os.write(data);
			os.flush();
			os.close();
			//判断响应码
			if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
				//请求成功
				//获得服务器的返回输入流
				 inputStream= connection.getInputStream();
			}

		}
		//请求失败就返回Null
		return inputStream;
	}

	/**
	 * 把要上传的图片转换成符合图像识别服务要求的XML格式文件。
	 * 
	 * @param imgPath  图片路径
	 *            
	 * @return XML 格式的字节数组
	 * @throws IOException 
	 */
	private static byte[] toWebIdentificationXml(String imgPath) throws IOException {
		byte[] byteS = null;
		if (!StringUtil.isEmpty(imgPath)) {
			//1.拼接XML---参数声明
			StringBuilder sb = new StringBuilder();
			sb.append("<action>scan</action>")
			.append("<client>alicc</client>")
			.append("<system>android2.1</system>")// 客户端系统版本
			.append("<key>");
			
			// A fresh UUID per call makes every request's key, and so its verify code, different.
			String key = UUID.randomUUID().toString();
			sb.append(key).append("</key>");
			
			Long time = System.currentTimeMillis();
			sb.append("<time>").append(time).append("</time>");
			// The key and time hashed here are the same variables written into the body above, so
			// the verify tag always matches the key and time tags of the same request.
			String a = "scan" + "alicc" + key + time + "YOUR_VERIFY_SALT";
			
			String verify = MD5.getMD5(a).toUpperCase();
			 sb.append("<verify>").append(
					verify).append("</verify>");
			//二进制数组
			byte[] buffer =null;
			//从文件读取数据到程序 
			FileInputStream in = new FileInputStream(imgPath);
			DataInputStream dis = new DataInputStream(in);
			//获得文件的长度(估计)
			buffer = new byte[dis.available()];
			//读到字节数组中
			dis.read(buffer);
			dis.close();
			in.close();
			sb.append("<ocrlang>2</ocrlang><keylang>0</keylang><ext>jpg</ext>");
			sb.append("< file>");
			//将字符串变成二进制.....
			byte[] xmlNodeBytes = sb.toString().getBytes();
			byte[] xmlFileBytes="< /file>".getBytes(); 
			// The body is header tags, then image bytes, then the closing tag. For example, a
			// 300-byte header, a 50,000-byte image and the 8-byte closing tag give a 50,308-byte
			// array.
			byteS = new byte[xmlNodeBytes.length+xmlFileBytes.length+buffer.length];
			System.arraycopy(xmlNodeBytes, 0, byteS, 0, xmlNodeBytes.length);
			System.arraycopy(buffer,0,  byteS,xmlNodeBytes.length ,buffer.length);
			System.arraycopy(xmlFileBytes, 0, byteS,xmlNodeBytes.length+buffer.length ,xmlFileBytes.length);
		}
		return byteS;
	}
}
