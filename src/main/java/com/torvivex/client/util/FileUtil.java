/*
 * Copies, unzips and deletes files and folders on device storage, and builds a per-folder summary
 * of images. copyAssetFile2SD, copy and unZipFile catch their own exceptions and return false,
 * leaving any partly written output in place. The null-safe close helpers let their finally blocks
 * close whatever streams were opened before a failure. copyFolder and deleteFolder recurse through
 * directories and stop at the first item that fails. getPicFolder groups MediaStore image rows by
 * parent directory, then adds one entry for the app's own photo directory.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torvivex.client.activity3824.R;
import com.torvivex.client.bean.PicFileBean;
import com.torvivex.client.bean.PicFileDetailBean;
import com.torvivex.client.manager.FileManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * Size in bytes of the chunk each copy loop reads and writes at once; unZipFile uses its own
     * 4096-byte buffer instead.
     */
    final private static int BUFFER = 8192;

    /**
     * Copies the bundled asset named fileName to the file path sdcardpath, creating missing parent
     * directories first. Returns true only after the whole asset has been written; any exception
     * is printed to standard output and gives false.
     */
    public static boolean copyAssetFile2SD( Context context ,
                                            String fileName ,
                                            String sdcardpath ) {
        boolean flag = false;
        InputStream is = null;
        OutputStream fs = null;
        File opf = new File( sdcardpath );
        if ( !opf.getParentFile().exists() ) {
            opf.getParentFile().mkdirs();
        }
        try {
            is = context.getAssets().open( fileName );
            fs = new FileOutputStream( sdcardpath );
            byte[] buffer = new byte[BUFFER];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fs.write(buffer, 0, length);
                fs.flush();
            }
            flag = true;
        } catch ( Exception e ) {
            System.out.println( "FileUtil copyAssetFile2SD error " + e.getMessage() );
        } finally {
            // Both streams are closed on every path; either may still be null if opening it
            // failed.
            ipStreamClose( is );
            opStreamClose( fs );
        }
        return flag;
    }

    /**
     * Copies one file byte for byte through buffered streams, replacing the contents of targetPath
     * if it exists. Any failure, such as a missing source or an unwritable target, is swallowed
     * and shows only as false.
     */
    public static boolean copy(String sourceFilePath, String targetPath) {
        boolean result = false;
        FileInputStream fip = null;
        BufferedInputStream bip = null;
        FileOutputStream fop = null;
        BufferedOutputStream bop = null;

        try {
            fip = new FileInputStream(sourceFilePath);
            bip = new BufferedInputStream(fip);
            fop = new FileOutputStream(targetPath);
            bop = new BufferedOutputStream(fop);
            byte[] buffer = new byte[BUFFER];
            int length;
            while ((length = bip.read(buffer)) != -1) {
                bop.write(buffer, 0, length);
                bop.flush();
            }
            result = true;
        } catch (Exception e) {
        } finally {
            // Buffered streams are closed before the raw streams they wrap; closing the buffered
            // output first writes out any bytes still held in its buffer.
            opStreamClose(bop);
            fopStreamClose(fop);
            ipStreamClose(bip);
            fipStreamClose(fip);
            // A garbage collection is requested after every copy, whether or not it succeeded.
            System.gc();
        }
        return result;
    }

    /**
     * Each close helper ignores a null argument and swallows any IOException, so it can run in a
     * finally block without hiding the error that got there.
     */
    public static void fopStreamClose(FileOutputStream fopStream) {
        if (fopStream != null) {
            try {
                fopStream.close();
            } catch (IOException e) {
            }
        }
    }

    public static void fipStreamClose(FileInputStream fipStream) {
        if (fipStream != null) {
            try {
                fipStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * These ipStreamClose overloads differ only in parameter type; the compiler picks the most
     * specific one for the argument's declared type, and each just closes it.
     */
    static public void ipStreamClose( InputStream is ) {
        if ( is != null ) {
            try {
                is.close();
            } catch ( IOException e ) {
            }
        }
    }

    static public void ipStreamClose( BufferedInputStream bis ) {
        if ( bis != null ) {
            try {
                bis.close();
            } catch ( IOException e ) {
            }
        }
    }

    static public void ipStreamClose( InputStreamReader isr ) {
        if ( isr != null ) {
            try {
                isr.close();
            } catch ( IOException e ) {
            }
        }
    }

    static public void ipStreamClose( GZIPInputStream gis ) {
        if ( gis != null ) {
            try {
                gis.close();
            } catch ( IOException e ) {
            }
        }
    }

    static public void opStreamClose( OutputStream os ) {
        if ( os != null ) {
            try {
                os.close();
            } catch ( IOException e ) {
            }
        }
    }

    public static void raFileClose(RandomAccessFile randomAccessFile) {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies a file or a whole directory tree to toPath. A file source goes straight to copy; a
     * directory source creates toPath if needed and recurses into each entry. Returns false when
     * the source does not exist.
     */
    public static boolean copyFolder(String fromPath, String toPath) {
        File fromFile = new File(fromPath);
        File toFile;
        if (fromFile.exists()) {
            toFile = new File(toPath);
        } else {
            return false;
        }

        if (fromFile.isFile()) {
            return copy(fromPath, toPath);
        } else {
            if (!toFile.exists()) {
                toFile.mkdirs();
            }
            File[] files = fromFile.listFiles();
            for (int i = 0, length = files.length; i < length; i++) {
                // Logs each entry's index, path and name to standard output as it is visited.
                System.out.println("i = " + i + " file path = "
                        + files[i].getPath() + " file name = "
                        + files[i].getName());
                if (files[i].isDirectory()) {
                    // The first subdirectory or file that fails stops the walk, and the method
                    // returns false. Files copied before it stay in place.
                    if (copyFolder(files[i].getPath(), toPath
                            + File.separator + files[i].getName()) == false) {
                        return false;
                    }
                } else {
                    String fileName = files[i].getName();
                    boolean endsWithStatus = false;
                    // Joins toPath and the file name with exactly one separator: toPath
                    // "/sdcard/out/" or "/sdcard/out" with "a.jpg" both give "/sdcard/out/a.jpg".
                    if (toPath.endsWith(File.separator)) {
                        endsWithStatus = true;
                    }
                    File tmpFile;
                    String tempfile;
                    if (endsWithStatus) {
                        tempfile = toPath +
                                fileName;
                        tmpFile = new File(tempfile);
                    } else {
                        tempfile = toPath +
                                File.separator + fileName;
                        tmpFile = new File(tempfile);
                    }
                    // A single failed file copy ends the walk with false, just as a failed
                    // subdirectory does.
                    if (copy(files[i].getAbsolutePath(), tmpFile.getAbsolutePath()) == false) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Extracts every entry of the archive unZipfileName under mDestPath, creating directories as
     * needed and replacing existing files. Returns true once all entries are processed; an
     * exception is printed and gives false, keeping whatever was already extracted.
     */
    public static boolean unZipFile( String unZipfileName,
                                     String mDestPath ) {
        boolean flag = false;
        // The trailing separator lets each entry name be appended directly.
        if ( !mDestPath.endsWith( File.separator ) ) {
            mDestPath = mDestPath + File.separator;
        }
        byte buf[] = new byte[4096];
        ZipInputStream zipIn = null;
        FileOutputStream fileOut = null;
        try {
            zipIn = new ZipInputStream(
                    new BufferedInputStream(
                            new FileInputStream( unZipfileName )
                    )
            );
            // Resolved destination, also given a trailing separator so the prefix test below
            // cannot match a sibling: against "/data/out/", a file at "/data/outside/x" fails.
            String destCanonical = new File( mDestPath ).getCanonicalPath();
            if ( !destCanonical.endsWith( File.separator ) ) {
                destCanonical = destCanonical + File.separator;
            }
            ZipEntry zipEntry = null;
            while ( ( zipEntry = zipIn.getNextEntry() ) != null ) {
                File file = new File( mDestPath + zipEntry.getName() );
                String fileCanonical = file.getCanonicalPath();
                // Skips any entry whose resolved path leaves the destination, such as "../x" under
                // "/data/out/" resolving to "/data/x". The second condition admits an entry
                // resolving to the destination directory itself, whose canonical path lacks the
                // trailing separator.
                if ( !fileCanonical.startsWith( destCanonical )
                        && !( fileCanonical + File.separator ).equals( destCanonical ) ) {
                    zipIn.closeEntry();
                    continue;
                }
                // 若是实体
                if ( !zipEntry.isDirectory() ) {
                    File parent = file.getParentFile();
                    if ( !parent.exists() ) {
                        parent.mkdirs();
                    }
                    // fileOut is reassigned for each file entry and closed right after its data is
                    // written; the finally block closes it if an exception cuts the write short.
                    fileOut = new FileOutputStream( file );
                    int readedBytes = -1;
                    // read returns bytes of the current entry only and -1 at its end, so this loop
                    // stops at the entry boundary.
                    while ( ( readedBytes = zipIn.read( buf ) ) > 0 ) {
                        fileOut.write( buf, 0, readedBytes );
                    }
                    fileOut.close();
                } else {
                    file.mkdirs();
                }
                zipIn.closeEntry();
            }
            flag = true;
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            opStreamClose( fileOut );
            ipStreamClose( zipIn );
        }
        return flag;
    }


    /**
     * Deletes one file or an empty directory; returns false for null or when File.delete fails.
     */
    public static boolean deletFile( File file ) {
        if ( file == null ) {
            return false;
        }
        return file.delete();
    }

    // A non-empty directory only has its contents removed; the directory itself stays.
    public static boolean deleteFolder(String filePath) {
        boolean execute = false;
        // Returns false when filePath does not exist, and false at the first item under it that
        // cannot be deleted.
        File file = new File( filePath );
        if ( file.exists() ) {
            if ( file.isDirectory() ) {
                File[] files = file.listFiles();
                if ( files == null || files.length == 0 ) {
                    execute = deletFile( file );
                } else {
                    // Stops at the first child that fails; children already removed stay removed.
                    for ( int i = 0, L = files.length; i < L; i++ ) {
                        execute = deleteFolder( files[i].getAbsolutePath() );
                        if ( !execute ) {
                            return false;
                        }
                    }
                    return true;
                }
            } else {
                execute = deletFile( file );
            }
        }
        return execute;
    }

    /**
     * Returns one PicFileDetailBean per directory holding images listed in MediaStore's external
     * image table, plus one for the app's photo directory. Returns null when the query gives no
     * cursor or no rows, and the photo directory is then not scanned.
     */
    public static PicFileBean getPicFolder(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        PicFileBean picFilesBean = null;
        if (cursor != null && cursor.moveToFirst()) {
            // Keyed by parent directory path, so every image in a folder adds to the same entry.
            Map<String, PicFileDetailBean> map = new HashMap<String, PicFileDetailBean>();

            picFilesBean = new PicFileBean();
            List<PicFileDetailBean> picfilelist = new ArrayList<PicFileDetailBean>();
            while (!cursor.isAfterLast()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String fPath = cursor.getString(columnIndex);
                File file = new File(fPath);
                

                // Rows whose file is no longer on disk are not counted.
                if (file.exists()) {
                    String parentPath = file.getParent();
                    PicFileDetailBean picFileDetailBean = null;

                    // A new entry takes its display name from the folder name and adds one to the
                    // bean's starting count; each later image in that folder adds one more.
                    if (map.get(parentPath) == null) {
                        picFileDetailBean = new PicFileDetailBean();
                        int counts = picFileDetailBean.getCounts();
                        picFileDetailBean.setCounts(counts + 1);

                        File dirFile = new File(parentPath);
                        picFileDetailBean.setFileName(dirFile.getName());
                        picFileDetailBean.setFilePath(parentPath);
                        picFileDetailBean.setFirstPicPath(fPath);
                        map.put(parentPath, picFileDetailBean);
                    } else {
                        picFileDetailBean = map.get(parentPath);
                        picFileDetailBean.setCounts(picFileDetailBean.getCounts() + 1);
                        // Each later image replaces the stored picture path, so after the loop it
                        // holds the path of the last row read for that folder.
                        picFileDetailBean.setFirstPicPath(fPath);
                        map.put(parentPath, picFileDetailBean);
                    }
                }
                cursor.moveToNext();
            }
            // The app's photo directory, at the path FileManager gives for "/photo", is created if
            // absent and then summarized from the disk listing rather than from MediaStore.
            String torvivexPath = FileManager.getTorvivexSDDirPath("/photo");
        	File photoDir = new File(torvivexPath);
        	if(!photoDir.exists()){
        		photoDir.mkdirs();
        	}
        	if(photoDir.isDirectory()){
        		// Accept image files only; empty image files are deleted.
        		File[] list = photoDir.listFiles(new FileFilter() {
					
					@Override
					public boolean accept(File pathname) {
						// The extension test is case-insensitive, so "A.JPG" matches.
						String tmp = pathname.getName().toLowerCase();
						if(tmp.endsWith(".png") || tmp.endsWith(".jpg") || tmp.endsWith(".jpeg")){
							long size = pathname.length();
							if(size <=0)
							{
								pathname.delete();
								return false;
							}else
								return true; 
						}
						return false;
					}
				});
        		// This entry's display name is the app name string resource rather than the folder
        		// name, and its count is the number of accepted files.
        		String picName = context.getResources().getString(R.string.app_name);
				PicFileDetailBean picFileDetailBean = new PicFileDetailBean();
				picFileDetailBean.setCounts(list.length);
				picFileDetailBean.setFileName(picName);
				picFileDetailBean.setFilePath(torvivexPath);
				// With at least one image, the preview path is the last file in the order
				// listFiles returned; the list is not sorted here.
				if(list.length >0)
					picFileDetailBean.setFirstPicPath(list[list.length -1].getAbsolutePath());
				// This entry is keyed by torvivexPath, so it replaces any entry the MediaStore loop
				// built for the same directory.
				map.put(torvivexPath, picFileDetailBean);
        	}
            // Entries are copied to the list in HashMap iteration order, which follows neither
            // folder names nor insertion order.
            Iterator iter = map.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry en = (Map.Entry) iter.next();
                String key = (String) en.getKey();
                PicFileDetailBean picFileDetailBean = map.get(key);
                picfilelist.add(picFileDetailBean);
            }
            picFilesBean.setPicFileList(picfilelist);

        }

        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
        return picFilesBean;
    }

}
