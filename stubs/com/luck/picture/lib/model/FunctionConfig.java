// Stand-in for PictureSelector 1.x's com.luck.picture.lib.model.FunctionConfig (served by no registry): the
// options of one selection, read by PictureConfig.openPhoto. The device's own picker shows the gallery,
// so the options of the library's grid (camera cell, preview, span count, number badges, crop ratio
// mode, video recording) are kept but have no screen of their own to act on.
package com.luck.picture.lib.model;

import com.yalantis.ucrop.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {

    /** Selection of images (type 1); type 2 selects videos. */
    static final int TYPE_IMAGE = 1;
    static final int TYPE_VIDEO = 2;
    /** Select mode 2 allows one file only; any other mode allows up to maxSelectNum. */
    static final int MODE_MULTIPLE = 1;
    static final int MODE_SINGLE = 2;

    int type = TYPE_IMAGE;
    int copyMode;
    boolean compress;
    boolean enablePixelCompress = true;
    boolean enableQualityCompress = true;
    int compressQuality = 100;
    int compressFlag = 1;
    int maxSelectNum = 9;
    int selectMode = MODE_MULTIPLE;
    boolean showCamera = true;
    boolean enablePreview = true;
    boolean checkNumMode;
    int imageSpanCount = 4;
    List<LocalMedia> selectMedia = new ArrayList<>();
    boolean enableCrop;
    int cropW;
    int cropH;
    boolean previewVideo;
    int recordVideoDefinition;
    int recordVideoSecond;

    public void setType(int type) {
        this.type = type;
    }

    public void setCopyMode(int copyMode) {
        this.copyMode = copyMode;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /** Compression may scale a picture down so its longer side is at most 1200 px. */
    public void setEnablePixelCompress(boolean enablePixelCompress) {
        this.enablePixelCompress = enablePixelCompress;
    }

    /** Compression re-encodes the picture as JPEG at compressQuality. */
    public void setEnableQualityCompress(boolean enableQualityCompress) {
        this.enableQualityCompress = enableQualityCompress;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public void setCompressFlag(int compressFlag) {
        this.compressFlag = compressFlag;
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setEnablePreview(boolean enablePreview) {
        this.enablePreview = enablePreview;
    }

    public void setCheckNumMode(boolean checkNumMode) {
        this.checkNumMode = checkNumMode;
    }

    public void setImageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
    }

    public void setSelectMedia(List<LocalMedia> selectMedia) {
        this.selectMedia = selectMedia;
    }

    /** With cropW and cropH above 0, each picture is cut to that shape around its centre. */
    public void setEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
    }

    public void setCropW(int cropW) {
        this.cropW = cropW;
    }

    public void setCropH(int cropH) {
        this.cropH = cropH;
    }

    public void setPreviewVideo(boolean previewVideo) {
        this.previewVideo = previewVideo;
    }

    public void setRecordVideoDefinition(int recordVideoDefinition) {
        this.recordVideoDefinition = recordVideoDefinition;
    }

    public void setRecordVideoSecond(int recordVideoSecond) {
        this.recordVideoSecond = recordVideoSecond;
    }
}
