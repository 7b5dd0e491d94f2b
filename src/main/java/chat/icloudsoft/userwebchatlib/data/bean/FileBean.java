/*
 * Plain holder for one scanned file: absolute path, name and byte length.
 */
package chat.icloudsoft.userwebchatlib.data.bean;

/**
 * 文件列表中的一个文件
 */
public class FileBean {
    public String path;
    public String name;
    public long size;
}
