/*
 * Static helpers for download files kept in the app's internal files directory. They build the
 * save path, create a fresh empty file after deleting any old one, append bytes to an open file,
 * and delete files by name.
 */
package com.syromex.xweitv.file;

import com.syromex.xweitv.XweiApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileAccess
{
    /**
     * Returns 0 when io is null, and io.length once all of it has been appended at the end.
     * Returns -1 when the write fails, or when file is null while io is not.
     */
    public static int writeFile_Phone(RandomAccessFile file, byte[] io)
    {
        int num = -1;
        if (io == null)
        {
            // 传入的参数未改变
            num = 0;
        }
        else if (file != null)
        {
            try
            {
                // Seeking to the current length makes every call append, wherever the file pointer
                // was.
                file.seek(file.length());
                file.write(io);
            }
            catch (IOException e)
            {
                num = -1;
                return num;
            }
            // 成功时，返回数据长度
            num = io.length;
        }
        
        return num;
    }
    
    private static boolean isFileExist(File file)
    {
        if (file != null)
        {
            if (file.exists())
            {
                return true;
            }
            else
            {
                return false;
            }
            
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns true when nothing exists at that path, so a missing file counts as deleted. Returns
     * false only when delete() fails.
     */
    public static boolean deleteFile(String fileName)
    {
        File file = new File(fileName);
        boolean isExist = true;
        if (file.exists())
        {
            isExist = file.delete();
        }
        return isExist;
    }
    
    /**
     * 获取下载指定文件的保存路径
     * 
     * @return String 保存路径
     */
    public static String selectFileSavePath_Phone()
    {
        String filePath = "";
        // The path ends with the separator so callers can append a bare file name.
        filePath += XweiApplication.context.getFilesDir().getAbsolutePath() + File.separator;
        return filePath;
    }
    
    public static boolean checkLoadImgIsExist()
    {
        String filePath = "";
        filePath += XweiApplication.context.getFilesDir().getAbsolutePath() + File.separator;
        File file = new File(filePath + "icon");
        return isFileExist(file);
    }

    public static File createDownloadFile_Phone(String path, String fileName)
    {
        // Deleting first makes the returned file start empty rather than keep bytes from an
        // earlier download.
        deleteDownloadFile(path + fileName);
        File file = new File(path + fileName);
        if (!isFileExist(file))
        {
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            { // 创建失败时不做处理
            }
        }
        return file;
    }
    
    public static boolean deleteDownloadFile(String fileName)
    {
        File file = new File(fileName);
        boolean isComplete = true;
        if (file.exists())
        {
            isComplete = file.delete();
        }
        return isComplete;
    }
    
}
