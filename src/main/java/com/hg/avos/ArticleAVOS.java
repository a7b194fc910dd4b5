/*
 * Gson fills the nested classes from the feed's JSON. data holds the source account, the link, an
 * image whose _url key is kept as written, the text, and a post with its likes and comments lists.
 * There are no setters, so the values come only from parsing.
 */
package com.hg.avos;

import java.util.List;

/**
 * One article item of the feed, read with Gson; field names are the JSON keys.
 */
public class ArticleAVOS {

	private String id;
	private int messageId;
	private String updatedAt;
	private Article_data data;

	public String getId() {
		return id;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public Article_data getData() {
		return data;
	}

	public static class Article_data {
		private Article_source source;
		private String url;
		private Article_image image;
		private String text;
		private Article_post post;

		public Article_source getSource() {
			return source;
		}

		public String getUrl() {
			return url;
		}

		public Article_image getImage() {
			return image;
		}

		public String getText() {
			return text;
		}

		public Article_post getPost() {
			return post;
		}
	}

	public static class Article_source {
		private String displayName;
		private String username;

		public String getDisplayName() {
			return displayName;
		}

		public String getUsername() {
			return username;
		}
	}

	public static class Article_image {
		private String _url;

		public String get_url() {
			return _url;
		}
	}

	public static class Article_post {
		private String objectId;
		/**
		 * Null when the key is missing from the JSON, since Gson leaves unmatched fields unset.
		 */
		private List<Aritical_likes> likes;
		private List<Aritical_comment> comments;

		public String getObjectId() {
			return objectId;
		}

		public List<Aritical_likes> getLikes() {
			return likes;
		}

		public List<Aritical_comment> getComments() {
			return comments;
		}
	}

	/**
	 * Has no getter, so outside this class only the list's size is readable.
	 */
	public static class Aritical_likes {
		private String objectId;
	}

	public static class Aritical_comment {
		private String objectId;
	}
}
