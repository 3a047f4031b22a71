/*
 * Static helpers for the local file system: clearing and deleting paths, testing existence,
 * copying files, reading and writing whole files as UTF-8 text, and extracting a zip stream into a
 * directory. They share no state, and each opens and closes its own streams. The delete and copy
 * helpers report failure as false, while the text and zip helpers rethrow the original exception
 * unchanged through sneakyThrow. unzip runs every entry through isInsideDirectory before writing
 * it.
 */
package com.cydalin.utils.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作辅助类
 */
public class FileUtils {

    /** 清除目录
     */
    public final static void clearDirectory(String dirPath) {
        if (null == dirPath){
            return;
        }
        

        File dir = new File(dirPath);
        if (null == dir || !dir.exists() || !dir.isDirectory()){
            return;
        }

        // Only direct children are removed; a subdirectory that still has entries stays, because
        // File.delete does not remove a non-empty directory.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /** 删除文件或者文件夹
     */
    public final static boolean deletePath(String path) {
        if (null == path){
            return false;
        }
        
        return deleteRecursively(new File(path));
    }

    /** 删除文件或者文件夹
     */
    public final static boolean deleteRecursively(File file) {
        // Children are deleted first so the directory is empty when its own delete runs. Their
        // results are ignored, so any child that survives makes the final delete, and the method,
        // return false.
        if (file!=null && file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null){
                    return false;
                }
                for (int i = 0; i < children.length; i++) {
                    deleteRecursively(children[i]);
                }
            }
            return file.delete();
        }
        return false;
    }

    /** 判断文件是否存在
     */
    public final static boolean fileExists(String filepath) {
        if (null == filepath){
            return false;
        }

        return new File(filepath).exists();
    }
    
    /** 拷贝文件，目标路径先做 URL 解码
     */
    public static boolean copyFile(String srcPath, String destPath){
        String destFileName;
        try {
            // Only the destination is decoded, so 'out%20a.mp4' becomes 'out a.mp4' and '+' turns
            // into a space; the source path is used as given.
            destFileName = URLDecoder.decode(destPath,"UTF-8");
            File srcFile = new File(srcPath);
            File destFile = new File(destFileName);
            return copyFile(srcFile,destFile);
        } catch (UnsupportedEncodingException e1) {
            return false;
        }
        
    }
    /** 拷贝文件
     */
    @SuppressWarnings("resource")
    public static boolean copyFile(File srcFile, File destFile) {  
        boolean status = false;  
        // A directory on either side returns false before any stream opens; otherwise the
        // destination is created or truncated.
        if (srcFile.isDirectory() || destFile.isDirectory())  
            return status;  
        FileInputStream fis = null; 
        FileOutputStream fos = null; 
        try {  
            fis = new FileInputStream(srcFile);  
            fos = new FileOutputStream(destFile);  
            int readByte = 0;  
            byte[] buffer = new byte[1024];  
            while ((readByte = fis.read(buffer)) != -1) {  
                fos.write(buffer, 0, readByte);  
            }  
            // This is true only after the whole source was copied; an error while flushing or
            // closing below sets it back to false.
            status = true;  
        } catch (IOException ex) {  
            status = false;
        }  
        finally  
        {  
            try  
            {  
                if (fos != null)  
                {  
                    fos.flush();  
                    fos.close();  
                }  
                                  
                if (fis != null)  
                {  
                    fis.close();  
                }  
            }  
            catch (Exception ex)  
            {  
                status = false;
            }  
        }
        
        return status;
    }  
    
    
    /** 根据完整路径返回文件名称
     */
    public static String getFileName(String path){
        // lastIndexOf gives -1 when there is no separator, so the +1 yields 0 and the whole string
        // returns; with '/', the path '/a/b.mp4' gives 'b.mp4'.
        return path.substring(path.lastIndexOf(File.separator)+1, path.length());
    }
    
    
    
    /**
     * 读取文件内容
     */
    public static String readFileToString(File file) throws IOException {
        String fileText = null;
        // A null or missing file gives null, not an empty string; the content is buffered fully in
        // memory and then decoded as UTF-8.
        if (file != null && file.exists() ){
            FileInputStream reader = null;
            ByteArrayOutputStream output = null;
            try {
                reader = new FileInputStream(file);
                byte[] buf = new byte[1024 * 8];
                output = new ByteArrayOutputStream();
                int len = 0;
                while ((len = reader.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                fileText = output.toString("UTF-8");
            } catch (IOException e) {
                throw FileUtils.<RuntimeException>sneakyThrow(e);
            } finally {
                try {
                    if (null != reader){
                        reader.close();
                    }
                    if (null != output){
                        output.flush();
                        output.close();
                    }
                } catch (Exception e2) {
                }
                
            }
        }
        return fileText;
    }
    
    /**
     * 将字符串写入文件中
     */
    public static void writeStringToFile(File file, String str) throws IOException {
        // The file needs a parent component: getParentFile is null for a bare relative name, and
        // the exists call would then fail.
        File parent = file.getParentFile();
        if (!parent.exists()){
            parent.mkdirs();
        }
        FileOutputStream output = null;
        try{
            output = new FileOutputStream(file);
            output.write(str.getBytes("UTF-8"));
            output.flush();
        } catch (IOException e) {
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }finally{
            if(null != output){
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /** 解压文件
     */
    public static void unzip(long total, InputStream input, String targetDir, ProgressCallback mediaFile) {
        try {
            //输入源
            ZipInputStream Zin=new ZipInputStream(new BufferedInputStream(input));
            //定义一个File类型
            File tempFile=null;
            ZipEntry entry;
            int iNum=0;
            String basePath = new File(targetDir).getCanonicalPath();
            while((entry=Zin.getNextEntry())!=null)
            {
                try {
                    byte[] buffer=new byte[1024*4];
                    int biteNum;
                    String temp=entry.getName();
                    tempFile=new File(targetDir, temp);
                    // Escaping entries are skipped, not failed; with base /data/out, an entry
                    // '../x' resolves to /data/x and is passed over.
                    if (!isInsideDirectory(basePath, tempFile)) {
                        continue;
                    }
                    // Parent folders are made first because an entry can come before, or without,
                    // its directory entry.
                    File parentDir = new File(tempFile.getParent());
                    if (!parentDir.exists()){
                        parentDir.mkdirs();
                    }
                    if(entry.isDirectory()){
                        tempFile.mkdir();
                    }else{
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        BufferedOutputStream bos=new BufferedOutputStream(fos,1024*4);
                        while ((biteNum=Zin.read(buffer, 0, 1024*4))!=-1) {
                            bos.write(buffer,0,biteNum);
                            if (mediaFile != null) {
                                // iNum spans all entries, so progress is cumulative; after a
                                // 3000-byte entry and the first 4096 bytes of the next, onProgress
                                // receives 7096 along with the caller's unchanged total.
                                iNum+= biteNum;
                                mediaFile.onProgress(iNum,total);
                            }
                        }
                        bos.flush();
                        bos.close();
                    }
                } catch (Exception e) {
                    // A failure on one entry ends the whole extraction, and files already written
                    // stay.
                    throw FileUtils.<RuntimeException>sneakyThrow(e);
                }
            }
            // Closing the ZipInputStream also closes the caller's input stream through the
            // buffered wrapper.
            Zin.close();
        } catch (Exception e) {
            throw FileUtils.<RuntimeException>sneakyThrow(e);
        }
    }
    
    /** 判断文件是否位于指定目录之内 */
    private static boolean isInsideDirectory(String basePath, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        // The appended separator stops a sibling such as /data/outside from matching the base
        // /data/out, and the equals test admits the base itself.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /** 不声明受检异常而抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
        // The unchecked cast is erased, so the original throwable leaves as is. Callers infer T as
        // RuntimeException, need no throws clause, and write throw before the call so the compiler
        // sees the path end.
        throw (T) t;
    }
}
