/*
 * Data holder extending ColonyBindResultModel with an int point and an isGift flag.
 */
package jp.elbeza.minime.service.food;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class CookPointM extends ColonyBindResultModel {
  private static final long serialVersionUID = -3904165789308040510L;
  public int point;
  public boolean isGift;
}
