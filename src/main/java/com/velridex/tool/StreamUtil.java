package com.velridex.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

//流处理工具类
public class StreamUtil {

	// 读出输入流中的全部字节
	public static byte[] convertStreamToByte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The caller's stream is closed here once it has been read to the end.
		in.close();
		return out.toByteArray();
	}
}
