/*
 * A LoopObject whose run succeeds at once, so the looper passes it to onNext carrying its id, with
 * the meta argument stored as data.
 */
package com.zennono.hula.core.looper;

public class LoopHolder extends LoopObject {
	
	private String id ;

	public LoopHolder (int type, Object meta, String id) {
		super(type);
		this.setData(meta);
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	@Override
	protected void run() {
		this.success();
	}

}
