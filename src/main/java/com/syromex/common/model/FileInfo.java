/*
 * Holds one file's name, path, byte length and display strings for size and date, plus a selection
 * flag, and orders files for sorting. The display strings are read from the file on disk, either
 * in the constructors or lazily in size() and date(), and each of those two fills in the other's
 * value when it is missing. compareTo reads the static sortType and isAsc, so these settings are
 * shared by every instance and must be set before a sort starts.
 */
package com.syromex.common.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.syromex.common.util.Util;

import java.io.File;
import java.util.Date;

public class FileInfo implements Comparable<FileInfo> {
    public String name = null;
    public String size = null;
    public String path = null;
    public String date = null;
    public boolean selected = false;
    /**
     * Raw byte count used by the size sort; size holds only its formatted text.
     */
    public long length;
    /**
     * Icon cached by getAPKDrawable after the first successful load.
     */
    Drawable dr = null;
    boolean show = false;
    public FileInfo(String path) {
        File f = new File(path);
        name = f.getName();
        size = Util.getSize(f.length());
        length = f.length();
        this.path = path;
        // Fills date; size is already set here, so date() only reads the modification time.
        date();
    }


    public FileInfo(String name, String path, int count, String size, boolean isDir) {
        this.name = name;
        this.size = size;
        this.path = path;
        File f = new File(path);
        length = f.length();
        date();
    }

    public String name() {
        return name;
    }

    /**
     * 取得该文件信息的路径
     */
    public String path() {
        return path;
    }

    /**
     * 反转选择状态
     */
    public void invertSelected() {
        selected = !selected;
    }

    /**
     * 获得当前选择状态
     */
    public boolean selected() {
        return selected;
    }

    /**
     * 设置当前选择状态
     */
    public void setSelected(boolean b) {
        selected = b;
    }

    /**
     * 取得文件信息的大小
     */
    public String size() {
        // Null only when the second constructor was given a null size; the date string is
        // refreshed at the same time.
        if (this.size == null) {
            File f = new File(path);
            this.size = Util.getSize(f.length());
            this.date = new Date(f.lastModified()).toLocaleString();
            this.date = Util.formatTime(f.lastModified());
        }
        return size;
    }


    /**
     * 取得文件信息的日期
     */
    public String date() {
        if (this.date == null) {
            File f = new File(path);
            if (this.size == null) {
                this.size = Util.getSize(f.length());
            }
            this.date = Util.formatTime(f.lastModified());
        }
        return date;
    }


    /**
     * 取得APK文件的图标
     */
    public Drawable getAPKDrawable(PackageManager pManager) {
        // A null result is not cached, so a later call after a failed load tries the archive
        // again.
        if (dr == null) {
            if (pManager == null) {
                return null;
            }
            //在包中获取包的信息
            PackageInfo pInfo = pManager.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);
            // getPackageArchiveInfo returns null when the file cannot be read as a package.
            if (pInfo == null) {
                return null;
            }
            dr = pManager.getApplicationIcon(pInfo.applicationInfo);
        }
        return dr;

    }

    public static final int SORT_FILE_TYPE = 0;
    public static final int SORT_FILE_NAME = 1;
    public static final int SORT_FILE_SIZE = 2;
    public static final int SORT_FILE_DATE = 3;

    /**
     * Shared by all instances; changing it mid-sort changes the meaning of later comparisons.
     */
    public static int sortType = SORT_FILE_TYPE;

    public static boolean isAsc = true;

    @Override
    public int compareTo(FileInfo another) {
        int flag = 0;
        if(sortType == SORT_FILE_NAME){
            String name = this.name.toLowerCase();
            String anotherName = another.name.toLowerCase();
            flag = name.compareTo(anotherName);
        }else if(sortType == SORT_FILE_SIZE){
            // Comparing instead of subtracting keeps large lengths from overflowing the int
            // result.
            if(length == another.length){
                flag =  0;
            }else if(this.length > another.length){
                flag = 1;
            }else{
                flag = -1;
            }
        }else if(sortType == SORT_FILE_TYPE){
            // The type is the extension after the last dot, e.g. "mp4"; a name without one is its
            // own type.
            String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String anotherType = another.name.substring(another.name.lastIndexOf('.') + 1).toLowerCase();
            flag = type.compareTo(anotherType);
        }else{
            // Any other sortType, SORT_FILE_DATE included, compares the date strings as text.
            flag = date.compareTo(another.date);
        }

        // Descending order flips the sign: by type, "a.txt" against "b.mp4" compares "txt" with
        // "mp4", which is positive, and becomes negative.
        if(isAsc == false ){
            flag = -1 * flag;
        }
        return flag;
    }
}
