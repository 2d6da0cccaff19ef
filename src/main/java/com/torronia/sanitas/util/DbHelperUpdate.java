/*
 * Opens an SQLite database through ORMLite, builds one table for each of 29 annotated entity
 * classes, and hands out one cached DAO per table. Android calls onCreate when the database file
 * has no schema yet and onUpgrade when DATABASE_VERSION is above the stored version. onUpgrade
 * drops every table and then reuses onCreate, so an upgrade discards every stored row. Callers get
 * the shared instance from getHelper and then ask it for DAOs. Each getter fills its field on
 * first use, and close empties all of them so the next call fetches the DAO again.
 */
package com.torronia.sanitas.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Extends the ORMLite open helper, which wraps Android's SQLiteOpenHelper and supplies the
 * connection source that onCreate, onUpgrade and getDao all use.
 */
public class DbHelperUpdate extends OrmLiteSqliteOpenHelper {

    /**
     * Name of the database file; renaming it makes the app open a new, empty file and run onCreate
     * there, while the old file stays on the device.
     */
    private static final String	DATABASE_NAME	= "ColsanitasDBUpdate";
    /**
     * Written into the database file after creation; raising it makes the next open run onUpgrade
     * with the stored and new numbers, which here rebuilds every table and loses all rows.
     */
    private static final int	DATABASE_VERSION	= 1;

    /**
     * Single process-wide instance returned by getHelper; it stays null until the first call.
     */
    private static DbHelperUpdate helper = null;
    /**
     * Each DAO field starts null, is filled by its getter on first use and is set back to null by
     * close; every table created in onCreate has exactly one such field, one getter and one reset.
     */
    private Dao<en_US, Integer> en_USDao;
    private Dao<Empresa, Integer> empresaDao;
    private Dao<Plan, Integer> planDao;
    private Dao<Servicio, Integer> servicioDao;
    private Dao<Especialidad, Integer> especialidadDao;
    private Dao<Ciudad, Integer> ciudadDao;
    private Dao<Prestador, Integer> prestadorDao;
    private Dao<EspecialidadPrestador, Integer> especialidadPrestadorDao;
    private Dao<PlanCuidadServicio, Integer> planciudadServiciosDao;
    private Dao<EmpresaPlan, Integer> empresaPlanDao;
    private Dao<ServicioEspecialidad, Integer> servicioEspecialidadDao;
    private Dao<CiudadPrestador, Integer> ciudadPrestadorDao;
    private Dao<CiudadEspecialidad, Integer> ciudadEspecialidadDao;
    private Dao<EmpresaEspecialidad, Integer> empresaEspecialidadDao;

    /**
     * Second group of link-table DAOs, cached the same way; the getter for EmpresaCuidad is named
     * getEmpresaCiudadDao.
     */
    private Dao<EmpresaCuidad, Integer> empresaCiudadDao;
    private Dao<EmpresaServicio, Integer> empresaServicioDao;
    private Dao<PlanEspecialidad, Integer> planEspecialidadDao;
    private Dao<PlanPrestador, Integer> planPrestadorDao;
    private Dao<ServicioPrestador, Integer> servicioPrestadorDao;

    //tablas previous data
    private Dao<CiudadPA, Integer> ciudadPADao;
    /**
     * DAOs for the PA tables and for both CuadroMedicoRelacion tables, following the same lazy
     * cache and reset rule as the fields above.
     */
    private Dao<ServicioPA, Integer> servicioPADao;
    private Dao<EspecialidadPA, Integer> especialidadPADao;
    private Dao<PrestadorPA, Integer> prestadorPADao;
    private Dao<EmpresaCuidadPA, Integer> empresaCuidadPADao;
    private Dao<ServicioEspecialidadPA, Integer> servicioEspecialidadPADao;
    private Dao<EspecialidadPrestadorPA, Integer> especialidadPrestadorPADao;
    private Dao<CiudadPrestadorPA, Integer> ciudadPrestadorPADao;
    private Dao<CuadroMedicoRelacion, Integer> cuadroMedicoRelacionDao;
    private Dao<CuadroMedicoRelacionPA, Integer> cuadroMedicoRelacionPADao;
    /**
     * Also public, so a direct call builds another helper over the same file, with its own DAO
     * fields, instead of reusing the instance kept by getHelper.
     */
    public DbHelperUpdate(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same time still create only one instance;
     * after that, the context passed on later calls is ignored and the helper keeps the first one.
     */
    public static synchronized DbHelperUpdate getHelper(Context context) {
        if (helper == null) {
            helper = new DbHelperUpdate(context);
        }
        return helper;
    }

    /**
     * Runs once, when the file has no schema, and creates each table from its class annotations.
     * The first SQLException skips the remaining creates, is logged and is rethrown unchecked.
     * Because the open helper runs this inside a transaction, the partial schema is rolled back
     * and creation is tried again on the next open.
     */
    @Override
    /**
     * Se ejeucuta las sentencias de creacion de las tablas y contraints que forman a la base de datos
     */
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Tables are created in groups: the entity tables first, then link tables such as
            // EmpresaPlan, then the PA tables and the CuadroMedicoRelacion pair; onUpgrade drops
            // them in exactly this order.
            TableUtils.createTable(connectionSource, Empresa.class);
            TableUtils.createTable(connectionSource, en_US.class);
            TableUtils.createTable(connectionSource, Plan.class);
            TableUtils.createTable(connectionSource, Servicio.class);
            TableUtils.createTable(connectionSource, Especialidad.class);
            TableUtils.createTable(connectionSource, Ciudad.class);
            TableUtils.createTable(connectionSource, Prestador.class);

            TableUtils.createTable(connectionSource, EmpresaPlan.class);
            TableUtils.createTable(connectionSource, ServicioEspecialidad.class);
            TableUtils.createTable(connectionSource, PlanCuidadServicio.class);

            TableUtils.createTable(connectionSource, EspecialidadPrestador.class);
            TableUtils.createTable(connectionSource, CiudadPrestador.class);
            TableUtils.createTable(connectionSource, CiudadEspecialidad.class);
            TableUtils.createTable(connectionSource, EmpresaEspecialidad.class);

            TableUtils.createTable(connectionSource, PlanEspecialidad.class);
            TableUtils.createTable(connectionSource, EmpresaCuidad.class);
            TableUtils.createTable(connectionSource, EmpresaServicio.class);
            TableUtils.createTable(connectionSource, PlanPrestador.class);
            TableUtils.createTable(connectionSource, ServicioPrestador.class);
            //tablas para previous data update :
            TableUtils.createTable(connectionSource, ServicioPA.class);
            TableUtils.createTable(connectionSource, EspecialidadPA.class);
            TableUtils.createTable(connectionSource, CiudadPA.class);
            TableUtils.createTable(connectionSource, EmpresaCuidadPA.class);
            TableUtils.createTable(connectionSource, PrestadorPA.class);
            TableUtils.createTable(connectionSource, ServicioEspecialidadPA.class);
            TableUtils.createTable(connectionSource, EspecialidadPrestadorPA.class);
            TableUtils.createTable(connectionSource, CiudadPrestadorPA.class);

            //relacion cuadro medico
            TableUtils.createTable(connectionSource, CuadroMedicoRelacion.class);
            TableUtils.createTable(connectionSource, CuadroMedicoRelacionPA.class);

        } catch (SQLException e) {
            // Logs the cause before the RuntimeException propagates out of whatever open call
            // started the creation.
            Log.e("onCreateeDB", e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Actualiza la base en caso de un upgrade: borra todas las tablas
     * y las vuelve a crear
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Reached only when the stored version is below DATABASE_VERSION, so with the value 1 it
        // runs only after that constant is raised. ignoreErrors is false: a missing table makes
        // dropTable throw, the remaining drops are skipped and onCreate below is never reached.
        try {
            TableUtils.dropTable(connectionSource, Empresa.class, false);
            TableUtils.dropTable(connectionSource, en_US.class, false);
            TableUtils.dropTable(connectionSource, Plan.class, false);
            TableUtils.dropTable(connectionSource, Servicio.class, false);
            TableUtils.dropTable(connectionSource, Especialidad.class, false);
            TableUtils.dropTable(connectionSource, Ciudad.class, false);
            TableUtils.dropTable(connectionSource, Prestador.class, false);

            TableUtils.dropTable(connectionSource, EmpresaPlan.class, false);
            TableUtils.dropTable(connectionSource, ServicioEspecialidad.class, false);
            TableUtils.dropTable(connectionSource, PlanCuidadServicio.class, false);

            TableUtils.dropTable(connectionSource, EspecialidadPrestador.class, false);
            TableUtils.dropTable(connectionSource, CiudadPrestador.class, false);
            TableUtils.dropTable(connectionSource, CiudadEspecialidad.class, false);
            TableUtils.dropTable(connectionSource, EmpresaEspecialidad.class, false);

            TableUtils.dropTable(connectionSource, PlanEspecialidad.class, false);
            TableUtils.dropTable(connectionSource, EmpresaCuidad.class, false);
            TableUtils.dropTable(connectionSource, EmpresaServicio.class, false);
            TableUtils.dropTable(connectionSource, PlanPrestador.class, false);
            TableUtils.dropTable(connectionSource, ServicioPrestador.class, false);
            //tablas para previous data update :
            TableUtils.dropTable(connectionSource, ServicioPA.class, false);
            TableUtils.dropTable(connectionSource, EspecialidadPA.class, false);
            TableUtils.dropTable(connectionSource, CiudadPA.class, false);
            TableUtils.dropTable(connectionSource, EmpresaCuidadPA.class, false);
            TableUtils.dropTable(connectionSource, PrestadorPA.class, false);
            TableUtils.dropTable(connectionSource, ServicioEspecialidadPA.class, false);
            TableUtils.dropTable(connectionSource, EspecialidadPrestadorPA.class, false);
            TableUtils.dropTable(connectionSource, CiudadPrestadorPA.class, false);

            //relacion cuadro medico
            TableUtils.dropTable(connectionSource, CuadroMedicoRelacion.class, false);
            TableUtils.dropTable(connectionSource, CuadroMedicoRelacionPA.class, false);

        } catch (SQLException e) {
            // Rethrowing aborts the open, so the upgrade transaction rolls back and the old tables
            // and version stay in place for the next attempt.
            Log.e("onUpgradeDB", e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
        // Recreates the full schema only after every drop has succeeded; the new tables start
        // empty, so rows stored before the upgrade are gone.
        onCreate(db, connectionSource);
    }

    /**
     * Every DAO getter below follows this pattern: the first call asks getDao for the class's DAO
     * on the helper's connection source and stores it, and later calls return that stored DAO
     * until close resets it. getDao throws SQLException when ORMLite cannot build a DAO for the
     * class.
     */
    public Dao<en_US, Integer> geten_USDao() throws SQLException {
        if(en_USDao==null)
            en_USDao=getDao(en_US.class);
        return en_USDao;
    }

    public Dao<Empresa, Integer> getEmpresaDao() throws SQLException {
        if(empresaDao==null)
            empresaDao=getDao(Empresa.class);
        return empresaDao;
    }

    public Dao<Plan, Integer> getPlanDao() throws SQLException {
        if(planDao==null)
            planDao=getDao(Plan.class);
        return planDao;
    }
    public Dao<Servicio, Integer> getServicioDao() throws SQLException {
        if(servicioDao==null)
            servicioDao=getDao(Servicio.class);
        return servicioDao;
    }
    public Dao<Especialidad, Integer> getEspecialidadDao() throws SQLException {
        if(especialidadDao==null)
            especialidadDao=getDao(Especialidad.class);
        return especialidadDao;
    }
    public Dao<Ciudad, Integer> getCiudadDao() throws SQLException {
        if(ciudadDao==null)
            ciudadDao=getDao(Ciudad.class);
        return ciudadDao;
    }
    public Dao<Prestador, Integer> getPrestadorDao() throws SQLException {
        if(prestadorDao==null)
            prestadorDao=getDao(Prestador.class);
        return prestadorDao;
    }

    public Dao<EmpresaPlan, Integer> getEmpresaPlanDao() throws SQLException {
        if(empresaPlanDao==null)
            empresaPlanDao=getDao(EmpresaPlan.class);
        return empresaPlanDao;
    }

    public Dao<ServicioEspecialidad, Integer> getServicioEspecialidadDao() throws SQLException {
        if(servicioEspecialidadDao==null)
            servicioEspecialidadDao=getDao(ServicioEspecialidad.class);
        return servicioEspecialidadDao;
    }

    /**
     * Backed by the field planciudadServiciosDao, whose name differs from the getter; close resets
     * that field.
     */
    public Dao<PlanCuidadServicio, Integer> getPlanCuidadServicioDao() throws SQLException {
        if(planciudadServiciosDao==null)
            planciudadServiciosDao=getDao(PlanCuidadServicio.class);
        return planciudadServiciosDao;
    }

    public Dao<EspecialidadPrestador, Integer> getEspecialidadPrestadorDao() throws SQLException {
        if(especialidadPrestadorDao==null)
            especialidadPrestadorDao=getDao(EspecialidadPrestador.class);
        return especialidadPrestadorDao;
    }

    public Dao<CiudadPrestador, Integer>getCiudadPrestadorDao() throws SQLException {
        if(ciudadPrestadorDao==null)
            ciudadPrestadorDao=getDao(CiudadPrestador.class);
        return ciudadPrestadorDao;
    }

    public Dao<CiudadEspecialidad, Integer> getCiudadEspecialidadDao() throws SQLException {
        if(ciudadEspecialidadDao==null)
            ciudadEspecialidadDao=getDao(CiudadEspecialidad.class);
        return ciudadEspecialidadDao;
    }

    public Dao<EmpresaEspecialidad, Integer> getEmpresaEspecialidadDao() throws SQLException {
        if(empresaEspecialidadDao==null)
            empresaEspecialidadDao=getDao(EmpresaEspecialidad.class);
        return empresaEspecialidadDao;
    }
    //tabla previous data
    public Dao<CiudadPA, Integer> getCiudadPADao() throws SQLException {
        if(ciudadPADao==null)
            ciudadPADao=getDao(CiudadPA.class);
        return ciudadPADao;
    }
    /**
     * The PA getters work the same way, but each returns a DAO for a separate table, so inserts
     * and deletes through them leave the tables without the suffix untouched.
     */
    public Dao<ServicioPA, Integer> getServicioPADao() throws SQLException {
        if(servicioPADao==null)
            servicioPADao=getDao(ServicioPA.class);
        return servicioPADao;
    }
    public Dao<EspecialidadPA, Integer> getEspecialidadPADao() throws SQLException {
        if(especialidadPADao==null)
            especialidadPADao=getDao(EspecialidadPA.class);
        return especialidadPADao;
    }

    public Dao<PrestadorPA, Integer> getPrestadorPADao() throws SQLException {
        if(prestadorPADao==null)
            prestadorPADao=getDao(PrestadorPA.class);
        return prestadorPADao;
    }

    /**
     * The getter says Ciudad while the entity and its field are EmpresaCuidadPA and
     * empresaCuidadPADao; close clears empresaCuidadPADao.
     */
    public Dao<EmpresaCuidadPA, Integer> getEmpresaCiudadPADao() throws SQLException {
        if(empresaCuidadPADao==null)
            empresaCuidadPADao=getDao(EmpresaCuidadPA.class);
        return empresaCuidadPADao;
    }
    public Dao<ServicioEspecialidadPA, Integer> getServicioEspecialidadPADao() throws SQLException {
        if(servicioEspecialidadPADao==null)
            servicioEspecialidadPADao=getDao(ServicioEspecialidadPA.class);
        return servicioEspecialidadPADao;
    }
    public Dao<EspecialidadPrestadorPA, Integer> getEspecialidadPrestadorPADao() throws SQLException {
        if(especialidadPrestadorPADao==null)
            especialidadPrestadorPADao=getDao(EspecialidadPrestadorPA.class);
        return especialidadPrestadorPADao;
    }
    public Dao<CiudadPrestadorPA,Integer>getCiudadPrestadorPADao() throws SQLException {
        if(ciudadPrestadorPADao==null)
            ciudadPrestadorPADao=getDao(CiudadPrestadorPA.class);
        return ciudadPrestadorPADao;
    }
    //fin previous data



    public Dao<EmpresaCuidad, Integer> getEmpresaCiudadDao() throws SQLException {
        // Serves the EmpresaCuidad entity and table despite the Ciudad spelling in the getter
        // name.
        if(empresaCiudadDao==null)
            empresaCiudadDao=getDao(EmpresaCuidad.class);
        return empresaCiudadDao;
    }

    public Dao<EmpresaServicio, Integer> getEmpresaServicioDao() throws SQLException {
        if(empresaServicioDao==null)
            empresaServicioDao=getDao(EmpresaServicio.class);
        return empresaServicioDao;
    }
    public Dao<PlanEspecialidad, Integer> getPlanEspecialidadDao() throws SQLException {
        if(planEspecialidadDao==null)
            planEspecialidadDao=getDao(PlanEspecialidad.class);
        return planEspecialidadDao;
    }
    public Dao<ServicioPrestador, Integer> getServicioPrestadorDao() throws SQLException {
        if(servicioPrestadorDao==null)
            servicioPrestadorDao=getDao(ServicioPrestador.class);
        return servicioPrestadorDao;
    }

    public Dao<PlanPrestador, Integer> getPlanPrestadorDao() throws SQLException {
        if(planPrestadorDao==null)
            planPrestadorDao=getDao(PlanPrestador.class);
        return planPrestadorDao;
    }

    /*
        relacion cuadro medico
     */
    public Dao<CuadroMedicoRelacion, Integer> getCuadroMedicoRelacionDao() throws SQLException {
        if(cuadroMedicoRelacionDao==null)
            cuadroMedicoRelacionDao=getDao(CuadroMedicoRelacion.class);
        return cuadroMedicoRelacionDao;
    }

    /**
     * Its field is reset in close together with the PA fields, like the other CuadroMedicoRelacion
     * DAO.
     */
    public Dao<CuadroMedicoRelacionPA, Integer> getCuadroMedicoRelacionPADao() throws SQLException {
        if(cuadroMedicoRelacionPADao==null)
            cuadroMedicoRelacionPADao=getDao(CuadroMedicoRelacionPA.class);
        return cuadroMedicoRelacionPADao;
    }


    /**
     * Closes the connection source first and then clears every one of the 29 cached DAOs, so the
     * next getter call asks getDao again instead of returning a DAO obtained before the close. A
     * new table needs a line here as well as a field, a getter and create and drop calls.
     */
    @Override
    public void close() {
        super.close();
        en_USDao=null;
        empresaDao=null;
        planDao=null;
        servicioDao=null;
        especialidadDao=null;
        ciudadDao=null;
        prestadorDao=null;
        especialidadPrestadorDao = null;
        planciudadServiciosDao = null;
        empresaPlanDao = null;
        servicioEspecialidadDao = null;
        ciudadPrestadorDao = null;
        ciudadEspecialidadDao = null;
        empresaEspecialidadDao = null;

        //previous data
        ciudadPADao=null;
        servicioPADao=null;
        especialidadPADao=null;
        prestadorPADao=null;
        empresaCuidadPADao=null;
        servicioEspecialidadPADao=null;
        especialidadPrestadorPADao=null;
        ciudadPrestadorPADao=null;
        cuadroMedicoRelacionDao=null;
        cuadroMedicoRelacionPADao=null;

        empresaCiudadDao = null;
        empresaServicioDao = null;
        planEspecialidadDao = null;
        planPrestadorDao = null;
        servicioPrestadorDao=null;
    }
}
