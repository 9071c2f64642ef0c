/*
 * Packs a message as an 8-byte header, a 4-byte check value and a 4-byte length, followed by the
 * content bytes, and parses the same layout back from a byte array.
 */
package com.welvorix.domain;

public class DPMsg {
	long check;
	long iLength;
	byte[] Content;
	
	public DPMsg(long check,long iLength,byte[] Content)
	{
		this.check=check;
		this.iLength=iLength;
		this.Content=Content;
	}
	
	/**
	 * 通过字节数组，反序列化出来 DPMsg 对象
	 * @param buf 字节数组
	 * @throws Exception 
	 */
	public DPMsg(byte[]buf) throws Exception
	{
		// The input must hold at least 8 bytes; a shorter array makes the content size negative,
		// and the allocation throws.
		int length =buf.length;
		byte bCheck[]=new byte[4];
		byte bLength[]=new byte[4];
		byte bContent[]=new byte[length-8];
		System.arraycopy(buf, 0, bCheck, 0, 4);
		System.arraycopy(buf, 4, bLength, 0, 4);
		System.arraycopy(buf, 8, bContent, 0, length-8);
		check = BytetoLong(bCheck);
		iLength = BytetoLong(bLength);
		Content = bContent;
	}
	
	public byte[] toBytes()
	{
		byte[]buf=new byte[Content.length+8];
		byte[] bCheck=LongtoByte(check);
		byte[] bLength=LongtoByte(iLength);
		int index=0;
		System.arraycopy(bCheck, 0, buf, index, bCheck.length);
		index +=bCheck.length;
		System.arraycopy(bLength, 0, buf, index, bLength.length);
		index +=bLength.length;
		System.arraycopy(Content, 0, buf, index, Content.length);
		return buf;
	}
	
	
	public long getCheck() {
		return check;
	}
	public void setCheck(long check) {
		this.check = check;
	}
	public long getiLength() {
		return iLength;
	}
	public void setiLength(long iLength) {
		this.iLength = iLength;
	}
	public byte[] getContent() {
		return Content;
	}
	public void setContent(byte[] content) {
		Content = content;
	}

	/**
	 * Writes the low 32 bits little-endian and drops the rest; for example 0x01020304 becomes the
	 * bytes 04 03 02 01.
	 */
	private static byte[] LongtoByte(long n)
    { 
        byte b[] = new byte[4]; 
        b[0] = (byte) (n&0xff); 
        b[1] = (byte) (n >> 8&0xff); 
        b[2] = (byte) (n >> 16&0xff); 
        b[3] = (byte) (n >> 24&0xff); 
        return b; 
    } 
	private static long BytetoLong(byte[] b) throws Exception 
    { 
        long accum = 0; 
        if(b.length<4)
        	throw new RuntimeException("parameters invalid,too short");
        for ( int i = 0; i <4 ; i ++)
        { 
            // Each byte is masked to 0..255 before shifting, so byte i lands at bits 8*i and the
            // result is never negative.
            accum |=((long)(b[i] & 0xff)) << i * 8; 
        } 
        return accum; 
    } 
}
