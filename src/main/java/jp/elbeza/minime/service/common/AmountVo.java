package jp.elbeza.minime.service.common;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * Dona balance: paid, free, and the part still to be shown by the reward animation.
 */
public class AmountVo extends ColonyBindResultModel {

	private static final long serialVersionUID = -1938005937480217653L;

	private int donapayamt;
	private int donafreeamt;
	private int anidona;

	public int getDonapayamt() {
		return donapayamt;
	}

	public void setDonapayamt(int donapayamt) {
		this.donapayamt = donapayamt;
	}

	public int getDonafreeamt() {
		return donafreeamt;
	}

	public void setDonafreeamt(int donafreeamt) {
		this.donafreeamt = donafreeamt;
	}

	public int getAnidona() {
		return anidona;
	}

	public void setAnidona(int anidona) {
		this.anidona = anidona;
	}
}
