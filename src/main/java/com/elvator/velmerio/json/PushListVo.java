/*
 * Carries a page of push messages from the server as a list of Row beans, one per message, with
 * plain getters and setters for its id, code, title, raw content, object id and creation time.
 */
package com.elvator.velmerio.json;

import java.util.ArrayList;

/**
 * A page of push messages (messageBody/queryAllMessageBody).
 */
public class PushListVo extends BaseJson {

	public ArrayList<Row> data;

	public static class Row {
		private long id;
		private int messageCode;
		private String title;
		/** Escaped JSON of a PushListContent; adapters parse it into model. */
		private String content;
		private long objectId;
		/** Epoch ms. */
		private long createTime;
		/**
		 * Holds the PushListContent parsed from content once it is set; getModel returns whatever
		 * was last stored, or null on a fresh Row.
		 */
		private PushListContent model;

		public Row() {
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public int getMessageCode() {
			return messageCode;
		}

		public void setMessageCode(int messageCode) {
			this.messageCode = messageCode;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getObjectId() {
			return objectId;
		}

		public void setObjectId(long objectId) {
			this.objectId = objectId;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public PushListContent getModel() {
			return model;
		}

		public void setModel(PushListContent model) {
			this.model = model;
		}
	}
}
