package com.fr.stable.fun;

/**
 * Plug-in point named by the AttachmentDownloader tag of extra.xml.
 */
public interface AttachmentDownloader {
}
