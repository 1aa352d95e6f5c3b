package mobi.obdavia.gui;

import java.util.ArrayList;

import mobi.teldebex.gamelib.MyTools;
import mobi.teldebex.gamelib.Text.MyString;
import mobi.obdavia.carsquiz.GameData;
import mobi.obdavia.carsquiz.elems.ServerWorker;

/**
 * Leaderboard of one pack. Each row is {rating int, install id, user name, record duration long in
 * ms}.
 */
public class BtnMenuLeaderboard$LBData {
    public final int iPack;
    public String sMyInstId;
    public final ArrayList<Object[]> listPlayersData;
    public final boolean thisPlayerInTopRating;

    // для уменьшения количества выделений памяти во время работы
    public final MyString[] arrMStrRate;
    public final MyString[] arrMStrUser;


    /**
     * Gives null when there is no install id or when any non-blank line is malformed. A line is
     * malformed if it has fewer than four tab-separated fields, or if its rating or duration does
     * not parse. Fields past the fourth are ignored.
     */
    public static BtnMenuLeaderboard$LBData Init(int iPack, String sLbData) {
        String sInstallId = ServerWorker.GetInstallId();
        if (sInstallId == null)
            return null;

        ArrayList<Object[]> listPlayersData = new ArrayList<Object[]>();
        String[] arrLines = sLbData.split("\n");
        for (int il = 0; il < arrLines.length; il++) {
            String sLine = arrLines[il].trim();
            if (sLine.isEmpty())
                continue;
            Object[] objData = new Object[4];
            String[] arrElems = sLine.split("\t");
            if (arrElems.length < 4)
                return null;
            objData[0] = MyTools.ParseInt(arrElems[0].trim(), -1);
            // -1 marks a parse failure, so a stored -1 is rejected as well.
            if (((int) objData[0]) == -1)
                return null;
            objData[1] = arrElems[1].trim();
            objData[2] = arrElems[2].trim();
            objData[3] = MyTools.ParseLong(arrElems[3].trim(), -1L);
            if (((long) objData[3]) == -1)
                return null;
            listPlayersData.add(objData);
        }
        return new BtnMenuLeaderboard$LBData(sInstallId, iPack, listPlayersData);
    }

    public BtnMenuLeaderboard$LBData(String _sMyInstId, int _iPack, ArrayList<Object[]> _listPlayersData) {
        sMyInstId           = _sMyInstId;
        iPack               = _iPack;
        listPlayersData     = _listPlayersData;

        // Install ids are compared ignoring case. When this player is missing, they are appended
        // last, so the list always holds this player, and thisPlayerInTopRating tells which case
        // applied.
        int countRecords    = listPlayersData.size();
        boolean finded = false;
        for (int ir = 0; ir < countRecords; ir++) {
            if (sMyInstId.equalsIgnoreCase((String) listPlayersData.get(ir)[1])) {
                finded = true;
                break;
            }
        }
        thisPlayerInTopRating = finded;
        if (!finded)
            listPlayersData.add(new Object[]{
                    GameData.GetOnlineRecordTimePackRating(iPack),
                    _sMyInstId,
                    GameData.GetUserNameLB(),
                    GameData.GetOnlineRecordTimePackDurationMilSec(iPack)
            }); // себя в конец списка, но с рейтингом из сохранёнки

        // Sized after the possible append, so the arrays cover the added row too.
        arrMStrRate = new MyString[countRecords = listPlayersData.size()];
        arrMStrUser = new MyString[countRecords];
    }

    /**
     * Must run before getTextObj returns non-null texts. Every row takes the smallest scale found
     * in its column, so the widest text fits and all rows match.
     */
    public void initTexts(float sectRateW, float sectUserW, float sectRecordW, float sectH) {
        float scaleRate = Float.MAX_VALUE, scaleUser = Float.MAX_VALUE;
        Object[] objCurRec;
        int countRecords = listPlayersData.size();
        for (int ir = 0; ir < countRecords; ir++) {
            objCurRec = listPlayersData.get(ir);
            int rating = (int) objCurRec[0];
            String userName = (String) objCurRec[2];

            arrMStrRate[ir] = MyString.createAutoScaled(rating + "", 0, sectRateW, sectH, 1).setColor(0xffffffff);
            arrMStrUser[ir] = MyString.createAutoScaled(userName, 0, sectUserW, sectH, 1).setColor(0xffffffff);
            if (scaleRate > arrMStrRate[ir].getScale())
                scaleRate = arrMStrRate[ir].getScale();
            if (scaleUser > arrMStrUser[ir].getScale())
                scaleUser = arrMStrUser[ir].getScale();
        }
        for (int ir = 0; ir < countRecords; ir++) {
            arrMStrRate[ir].setScale(scaleRate);
            arrMStrUser[ir].setScale(scaleUser);
        }
    }

    /**
     * sect 0 gives the rating and sect 2 the user name. Any other sect gives null.
     */
    public MyString getTextObj(int iTable, int sect) {
        switch (sect) {
            case 0:  return arrMStrRate[iTable];
            case 2:  return arrMStrUser[iTable];
        }
        return null;
    }

}
