/*
 * Holds one comment as nested objects: its author, content with the camera and model state at
 * posting, the file it belongs to, a source, a thumbnail and an action. Every field is private and
 * reached through getters or setters. Because the nested classes are inner, each Author, Viewport,
 * Commentcontent, Objects, File or Action instance keeps a reference to the CommentData that
 * created it.
 */
package com.melrilix.glovius.lib;

import java.util.LinkedHashMap;

/**
 * One feed comment as it travels to and from the comment service (see JsonToObject). The nested
 * classes are inner, not static, so they are created as commentData.new Author() and so on.
 * Comment types are "text", "image" and "auto".
 */
public class CommentData {

    /**
     * Who wrote the comment and whether they may delete or edit it.
     */
    private Author author;
    /**
     * Type, text, id and times of the comment, plus the viewport and model state saved with it.
     */
    private Commentcontent commentcontent;
    /**
     * The file the comment belongs to, by id and name.
     */
    private File file;
    private String source;
    private String thumbnail;
    private Action action;

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public Commentcontent getCommentcontent() {
        return commentcontent;
    }

    public void setCommentcontent(Commentcontent commentcontent) {
        this.commentcontent = commentcontent;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Only the name can be read back through this class; canDelete, canEdit, email and id have
     * setters only.
     */
    public class Author {
        private boolean canDelete;
        private boolean canEdit;
        private String email;
        private String id;
        private String name;

        public void setCanDelete(boolean canDelete) {
            this.canDelete = canDelete;
        }

        public void setCanEdit(boolean canEdit) {
            this.canEdit = canEdit;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The camera of the comment: eye, target and up as xyz triples, and the zoom.
     */
    public class Viewport {
        private float[] eye;
        private float[] target;
        private float[] up;
        private float zoom;

        /**
         * Returns the stored array itself, so writing into it changes this viewport; the same
         * holds for the target and up getters.
         */
        public float[] getEye() {
            return eye;
        }

        /**
         * The array is stored as given, without a copy, so later changes the caller makes to it
         * show up here.
         */
        public void setEye(float[] eye) {
            this.eye = eye;
        }

        public float[] getTarget() {
            return target;
        }

        public void setTarget(float[] target) {
            this.target = target;
        }

        public float[] getUp() {
            return up;
        }

        public void setUp(float[] up) {
            this.up = up;
        }

        public float getZoom() {
            return zoom;
        }

        public void setZoom(float zoom) {
            this.zoom = zoom;
        }
    }

    public class Commentcontent {
        private String commentType;
        private String content;
        private String id;
        /**
         * The published and updated times are kept as plain strings; nothing here parses them.
         */
        private String publishedTime;
        private String updatedTime;
        private Viewport viewport;
        /**
         * The node colours, transforms and visibility saved with the comment; stays null until
         * something assigns it.
         */
        private Objects objects;

        public String getCommentType() {
            return commentType;
        }

        public void setCommentType(String commentType) {
            this.commentType = commentType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPublishedTime(String publishedTime) {
            this.publishedTime = publishedTime;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }

        public void setUpdatedTime(String updatedTime) {
            this.updatedTime = updatedTime;
        }

        public Viewport getViewport() {
            return viewport;
        }

        public void setViewport(Viewport viewport) {
            this.viewport = viewport;
        }

        public Objects getObjects() {
            return objects;
        }
    }

    /**
     * The model state saved with a comment: node colours, node transforms, and the transparent
     * and hidden node ids.
     */
    public class Objects {
        /**
         * Keyed by String; as a LinkedHashMap it iterates in insertion order.
         */
        private LinkedHashMap<String, Integer> nodecolor;
        /**
         * Each value is a float array. Its length is not checked here.
         */
        private LinkedHashMap<String, float[]> nodetransform;
        /**
         * Node id arrays; each stays null until something assigns it.
         */
        private int[] transparent;
        private int[] hidden;

        public LinkedHashMap<String, Integer> getNodecolor() {
            return nodecolor;
        }

        public LinkedHashMap<String, float[]> getNodetransform() {
            return nodetransform;
        }

        public int[] getTransparent() {
            return transparent;
        }

        public int[] getHidden() {
            return hidden;
        }
    }

    public class File {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * What an "auto" comment offers, e.g. type "download" with the value to download.
     */
    public class Action {
        /**
         * The kind of action, for example "download", with value holding what it applies to.
         */
        private String type;
        private String value;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
