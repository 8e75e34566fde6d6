/*
 * Holds a nickname, a star sign id and a cook point behind getter and setter pairs on top of
 * ColonyBindResultModel. Nothing is validated, so an unset nickname stays null and the two ints
 * read as zero.
 */
package jp.elbeza.minime.service.common;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class UserInfoVo extends ColonyBindResultModel {

    private static final long serialVersionUID = -8672802568651648886L;
    private String nickname;
    private int starSignid;
    private int cookPoint;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStarSignid() {
        return starSignid;
    }

    public void setStarSignid(int starSignid) {
        this.starSignid = starSignid;
    }

    public int getCookPoint() {
        return cookPoint;
    }

    public void setCookPoint(int cookPoint) {
        this.cookPoint = cookPoint;
    }
}
