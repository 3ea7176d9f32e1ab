/*
 * Describes one file in an upload batch: the local file with its upload type and MIME type, set at
 * construction, plus values filled in later. setRegisterInfo stores the server's register key and
 * hashes after upload, setFileInfo records name, URL and source, and the metadata setters hold
 * user-entered text. No setter checks its input, so any of these may be null.
 */
package com.sylalix.social.api;

import com.sylalix.api.v2.model.Files.MimeType;

import java.io.File;

public class UploadFile {
  final UploadBatch uploader;

  /**
   * Package-private because FileUploadRequest reads it as the key into the batch's entries map; it
   * stays the original file even when a resized copy was uploaded.
   */
  File file;

  String registerKey;
  private String hashString;
  private String hashArgo;
  /**
   * Its lower-case name selects the upload path and decides which formats shouldValidate accepts.
   */
  UploadFileType fileType;
  /**
   * Read directly by FileUploadRequest as the body's content type; null makes validation fail.
   */
  MimeType mimeType;

  private String fileName;
  private String fileUrl;
  private String caption;
  private UploadSource source;
  private String title;
  private String comment;
  private String tag;
  private String location;
  private String privacy;

  public UploadFile(UploadBatch uploader, File file, UploadFileType fileType, MimeType mimeType) {
    this.uploader = uploader;
    this.file = file;
    this.fileType = fileType;
    this.mimeType = mimeType;
  }

  public File getFile() {
    return file;
  }

  public void setCaption(String str) {
    caption = str;
  }

  // アップロード時に設定
  void setRegisterInfo(String registerKey, String sha, String argo) {
    // Filled by FileUploadRequest.parseResponse on HTTP 200 from file_register_key, hash_string
    // and hash_argo.
    this.registerKey = registerKey;
    hashString = sha;
    hashArgo = argo;
  }

  public String getRegisterKey() {
    return registerKey;
  }

  public UploadFileType getFileType() {
    return fileType;
  }

  public MimeType getMimeType() {
    return mimeType;
  }

  public String getCaption() {
    return caption;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFileUrl() {
    return fileUrl;
  }

  protected void setFileInfo(String fileName, String fileUrl, UploadSource source) {
    this.fileName = fileName;
    this.fileUrl = fileUrl;
    this.source = source;
  }

  public UploadSource getSource() {
    return source;
  }

  public String getTitle() {
    return title;
  }

  public String getComment() {
    return comment;
  }

  public String getTag() {
    return tag;
  }

  public String getLocation() {
    return location;
  }

  public String getPrivacy() {
    return privacy;
  }

  public void setMetadata(String title,
                          String comment,
                          String tag,
                          String location,
                          String privacy) {
    // Each of the five fields is overwritten, nulls included.
    setTitle(title);
    setComment(comment);
    setTag(tag);
    setLocation(location);
    setPrivacy(privacy);
  }

  public void setTitle(String str) {
    title = str;
  }

  public void setComment(String str) {
    comment = str;
  }

  public void setTag(String str) {
    tag = str;
  }

  public void setLocation(String str) {
    location = str;
  }

  public void setPrivacy(String str) {
    privacy = str;
  }
}
