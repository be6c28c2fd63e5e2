package org.cocos2dx.lua.vo;

/**
 * Parameter type of ImagePickerHelper's entry points; every caller passes null.
 */
public class ImageDataObject {
}
