import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 从资源中载入图片和字节流并解密。
 *
 */
public final class ResourceLoader {

	/**
	 * 载入并解密bin格式的图片.<br>
	 * File type is *.bin <br>
	 * @param fileName 图片名称
	 * @return Image 返回Image图片结果
	 * @throws IOException
	 */
	public final Image loadImage(String fileName) throws IOException {
		byte[] buffer = null;
		try {
			buffer = readBinary(fileName);
		} catch (Exception exception) {
			System.out.println("ResourceLoader's load_Image() Exception! " + exception);
		}
		return Image.createImage(buffer, 0, buffer.length);
	}

	/**
	 * 一次性将文件信息全部读入并解密. (bin格式)
	 *
	 * @param fileName 文件名称
	 * @return byte[] byte流
	 */
	private byte[] readBinary(String fileName) {
		int len = 0;
		byte dat[] = null;
		InputStream in = null;
		DataInputStream dis = null;
		// available() can report 0 for resource streams, so the fallback below counts bytes by
		// reading to the end.
		System.out.println("55555555");
		try {
			in = this.getClass().getResourceAsStream(fileName);

			dis = new DataInputStream(in);
			System.out.println("fileName" + fileName);

			len = dis.available();
			if (len == 0) { // if failed to get the infomation about the file.
				System.out.println("len == 0");
				while (dis.read() != -1)
					len++;
				System.out.println("len = " + len);

				dis.close();
				in = this.getClass().getResourceAsStream(fileName);
				dis = new DataInputStream(in);
			}
			if (len > 0) {
				dat = new byte[len];
				dis.readFully(dat);
				System.out.println("read length = " + len);
				// The buffer is decoded in place.
				dat = decode(dat);
			}
			dis.close();
			in.close();
		} // end try
		catch (Exception e) {
			System.out.println("ResourceLoader's read_Bin() Exception! " + e);
		} // end catch
		return dat;
	}

	// 解密: 交换每个字节的低3位与次低3位, 高2位不变
	private static byte[] decode(byte[] ret) {
		for (int i = 0; i < ret.length; i++) {
			byte a = ret[i], b = 0;
			// The masks take bits 3..5 correctly even though a is sign-extended by the shift.
			b = (byte) ((a & 0x7) << 3 | a >> 3 & 0x7 | a & 0xC0);
			ret[i] = b;
		}

		return ret;
	}
}
