/*
 * Holds the details of one point: address, ids, name, score, phone, bio text, image URL, a list of
 * ServiceSanitas and a code. The constructor sets them once, and getters read them back.
 */
package com.torronia.sanitas.ar;

import java.io.Serializable;
import java.util.ArrayList;

public class InfoPoint implements Serializable{
    private String servNamePoi, servPoi, allServices = "";
    private String dirPoi;
    private String idPresPoi;
    private String namePoi;
    private String scorePoi;
    private String telPoi;
    private String biografia;
    private String nameSp;
    private String url;
    private ArrayList<ServiceSanitas> listServ;

    private String espCode;

    /**
     * Each argument is stored as given, with no null checks, so any getter may return null.
     */
    public InfoPoint(String dir, String idP, String name, String sco, String tel, String bio,
                     String spName, String urlIma, ArrayList<ServiceSanitas> servs, String espCodigo){
        this.dirPoi = dir;
        this.idPresPoi = idP;
        this.namePoi = name;
        this.scorePoi = sco;
        this.telPoi = tel;
        this.biografia = bio;
        this.nameSp = spName;
        this.url = urlIma;
        this.listServ = servs;
        this.espCode = espCodigo;
    }

    /*Getter*/
    public String getDirPoi(){ return this.dirPoi; }

    public String getIdPresPoi(){ return this.idPresPoi; }

    public String getNamePoi(){ return  this.namePoi; }

    public String getScorePoi(){ return this. scorePoi; }

    public String getTelPoi(){ return this.telPoi; }

    /**
     * Returns the bio argument given to the constructor, not a separate code value.
     */
    public String getCodSp(){ return this.biografia; }

    public String getNameSp(){ return this.nameSp; }

    public String getUrl(){ return this.url;}

    /**
     * Returns the same list object passed to the constructor, so changes made through it also show
     * in this point.
     */
    public ArrayList<ServiceSanitas> getServs(){
        return this.listServ;
    }

    public String getEspCode(){ return this.espCode; }
}
