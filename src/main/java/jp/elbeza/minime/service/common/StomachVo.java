/*
 * Carries the current stomach value and its maximum, a rate, a count of past seconds and a base
 * time, read and written through plain getters and setters. No setter checks its input, so nothing
 * here keeps stomach at or below stomachMax.
 */
package jp.elbeza.minime.service.common;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class StomachVo extends ColonyBindResultModel {

	private static final long serialVersionUID = 8955700215419863090L;

	private int stomach;
	private int stomachMax;
	/**
	 * Kept as a long, as regenerateBaseTime is, while the other three fields are ints.
	 */
	private long past_second;
	private int rate;
	private long regenerateBaseTime;

	public int getStomachMax() {
		return stomachMax;
	}

	public void setStomachMax(int stomachMax) {
		this.stomachMax = stomachMax;
	}

	public long getPast_second() {
		return past_second;
	}

	public void setPast_second(long past_second) {
		this.past_second = past_second;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getStomach() {
		return stomach;
	}

	public void setStomach(int stomach) {
		this.stomach = stomach;
	}

	public long getRegenerateBaseTime() {
		return regenerateBaseTime;
	}

	public void setRegenerateBaseTime(long regenerateBaseTime) {
		this.regenerateBaseTime = regenerateBaseTime;
	}
}
