/*
 * Chooses where downloaded files live among the app's external files directories from
 * ContextCompat.getExternalFilesDirs. detectStorage runs when the singleton is created, and again
 * whenever the last status was unavailable. It fills the static sdCardPath and internalPath, each
 * ending in Constants.downloadPath, and through checkStorage the preferred downloadPath.
 * getDownloadDir returns that preferred path when set and otherwise decides by free space;
 * findFile, hasFile and deleteFile work on both roots. All paths are static, so every caller
 * shares them.
 */
package com.lorbelix.pib.manager;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.models.StorageStatus;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.util.FileUtils;

import java.io.File;

public class PIBSdCardManager {

    public enum STORAGE_TYPE{
        INTERNAL_STORAGE,
        SD_CARD,
        PRIMARY_STORAGE
    }

    private static PIBSdCardManager instance;
    private static String sdCardPath;
    private static String internalPath;
    /**
     * Appended to each storage root; getAvailableSpaceMb strips it again so StatFs gets the root
     * itself.
     */
    private static String pathSuffix = Constants.downloadPath;
    /**
     * Set only by checkStorage when a checked storage is mounted with at least 200 MB free, and
     * never cleared; once set, getDownloadDir returns it ahead of anything else.
     */
    private static String downloadPath = null;
    private boolean externalRemovable = false;

    private static StorageStatus storageStatus = null;

    private PIBSdCardManager(){
        storageStatus = detectStorage();
    }

    public static PIBSdCardManager getInstance(){
        if(instance == null) {
            instance = new PIBSdCardManager();
        }
        // Storage is detected again only when the previous status was unavailable, for example
        // after a card was unmounted; a usable status is kept as it is.
        if(storageStatus != null && !storageStatus.isAvailable()) storageStatus = instance.detectStorage();
        return instance;
    }

    public static int getAvailableSpaceMb(String storageDirectory) {

        int megAvailable = 0;

        try{
        if(storageDirectory.contains(pathSuffix)) storageDirectory = storageDirectory.replace(pathSuffix, "");
        StatFs stat = new StatFs(storageDirectory);
        // The long casts keep the product from overflowing int: 4,096-byte blocks times 1,000,000
        // free blocks is 4,096,000,000 bytes, giving 3,906 MB.
        long bytesAvailable = (long) stat.getBlockSize() * (long)stat.getAvailableBlocks();
        megAvailable = (int) (bytesAvailable / (1024 * 1024));
        Log.d("SdCardManager", "Storage directory: "+ storageDirectory + "; Space available: " + megAvailable + "MB");
        }catch(RuntimeException re){
            re.printStackTrace();
        }
        return megAvailable;
    }

    public static boolean isMounted(File path) {
        try {
            String state = EnvironmentCompat.getStorageState(path);
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                return true;
            }
            return false;
        } catch(Exception e){
            return false;
        }
    }

    public String getDownloadDir(STORAGE_TYPE type){
        if(!TextUtils.isEmpty(downloadPath)) {
            Log.d("SdCardManager", "Downlaod Path is "+downloadPath);
            return downloadPath;
        }

        // The SD card path is chosen only for SD_CARD requests with more than 200 MB free; every
        // other case gets internalPath.
        if(sdCardPath!=null && (type == STORAGE_TYPE.SD_CARD) && (getAvailableSpaceMb(sdCardPath)>200)){
            return sdCardPath;
        }
        else{
            return internalPath;
        }
    }

    public boolean hasFile(String relativePath){
        String absolutePath = findFile(relativePath);

        return (absolutePath!=null);
    }

    public String findFile(String relativePath){
        String absolutePath = null;

        if(!TextUtils.isEmpty(sdCardPath)){
            // The SD card root is tried first. The result joins root and relative path with "/",
            // and null means the file exists under neither root.
            if(new File(sdCardPath, relativePath).exists()) absolutePath = sdCardPath + "/" + relativePath;
        }

        if(TextUtils.isEmpty(absolutePath) && !TextUtils.isEmpty(internalPath)){
            if(new File(internalPath, relativePath).exists()) absolutePath = internalPath + "/" + relativePath;
        }
        return absolutePath;
    }

    public void deleteFile(String relativePath){
        // Both roots are cleared, so a copy under either one is removed.
        if(!TextUtils.isEmpty(internalPath)) FileUtils.deleteRecursively(new File(internalPath, relativePath));
        if(!TextUtils.isEmpty(sdCardPath)) FileUtils.deleteRecursively(new File(sdCardPath, relativePath));
    }

    public StorageStatus detectStorage() {
        PIBApplication app = PIBApplication.getInstance();
        StorageStatus storageStatus = null;

        // Index 0 is the primary external storage and later entries are secondary ones such as an
        // SD card; an entry can be null when its storage is not available.
        File[] files = ContextCompat.getExternalFilesDirs(app, null);
        File primaryStorage = files[0];
        File secondaryStorage = null;
        if(files.length>1){
            secondaryStorage = files[1];
        }

        if(primaryStorage!=null) {
            internalPath = primaryStorage.getAbsolutePath();
            internalPath += pathSuffix;
        }
        // A removable primary storage is treated as the SD card, with the secondary, if present,
        // as the internal path; otherwise the secondary directory becomes the SD card.
        externalRemovable = Environment.isExternalStorageRemovable();
        if (externalRemovable) {
            if(primaryStorage!=null){
                sdCardPath = primaryStorage.getAbsolutePath();
                sdCardPath += pathSuffix;
                storageStatus = checkStorage(primaryStorage);
            }
            if(secondaryStorage!=null){
                internalPath = secondaryStorage.getAbsolutePath();
                internalPath += pathSuffix;
                // The secondary storage is checked only when the primary was not usable, so a
                // usable primary decides downloadPath.
                if(storageStatus==null || !storageStatus.isAvailable()) storageStatus = checkStorage(secondaryStorage);
            }

        } else {
            if(secondaryStorage!=null){
                sdCardPath = secondaryStorage.getAbsolutePath();
                sdCardPath += pathSuffix;
                storageStatus = checkStorage(secondaryStorage);
            }else{
                sdCardPath = null;
            }
        }

        // When neither path was found, the external storage root is used as the internal path.
        if(TextUtils.isEmpty(sdCardPath) && TextUtils.isEmpty(internalPath)) {
            primaryStorage = Environment.getExternalStorageDirectory();
            internalPath = primaryStorage.getAbsolutePath();
            internalPath += pathSuffix;
        }

        // When no checked storage was usable, the primary storage is checked once more, which by
        // now may be the external storage root from the step above.
        return (storageStatus!=null && storageStatus.isAvailable()) ? storageStatus : checkStorage(primaryStorage);
    }

    // Status codes: 2 = not mounted, 1 = less than 200 MB free, 0 = usable
    private StorageStatus checkStorage(File storageDir){
        // Mount state is checked before free space, and only a usable storage sets downloadPath; a
        // mounted card with 150 MB free yields status 1 and leaves downloadPath unchanged.
        if(!isMounted(storageDir)){
            return new StorageStatus(2);
        }

        int storageSize = getAvailableSpaceMb(storageDir.getAbsolutePath());
        if(storageSize < 200){
            return new StorageStatus(1);
        }

        downloadPath = storageDir.getAbsolutePath()+pathSuffix;
        return new StorageStatus(0);
    }

}
