/*
 * Opens the app's SQLite database through ORMLite, creating one table per entity class on first
 * open and rebuilding them all when the schema version rises. Each get*Dao method is backed by a
 * DAO field that is filled on demand: the first call asks the parent helper's getDao for the class
 * and keeps the result, and later calls return the kept instance. close shuts the parent helper
 * and clears every kept DAO, so the next getter call asks getDao again. Adding an entity means
 * touching onCreate, onUpgrade, a field, a getter and close.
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

public class DbHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * File name of the database; changing it makes the app open a new empty database rather than
	 * reuse the old one.
	 */
	private static final String DATABASE_NAME = "ColsanitasDB";
	/**
	 * Raising this number makes the platform call onUpgrade on devices that already hold version
	 * 1, and onUpgrade drops and recreates every table, so all stored rows are lost.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Each DAO field starts null and is filled on first use by its getter; close resets them all
	 * to null. The second type argument is the key type ORMLite uses for the entity's id.
	 */
	private Dao<en_US, Integer> en_USDao = null;
	/**
	 * Empresa and Plan are keyed by String, unlike the Integer keys used for the other entities.
	 */
	private Dao<Empresa, String> empresaDao = null;
	private Dao<Plan, String> planDao = null;
	private Dao<Servicio, Integer> servicioDao = null;
	private Dao<Especialidad, Integer> especialidadDao = null;
	private Dao<Ciudad, Integer> ciudadDao = null;
	private Dao<Prestador, Integer> prestadorDao = null;

	private Dao<EspecialidadPrestador, Integer> especialidadPrestadorDao = null;
	private Dao<PlanCuidadServicio, Integer> planciudadServiciosDao = null;
	private Dao<EmpresaPlan, Integer> empresaPlanDao = null;
	private Dao<ServicioEspecialidad, Integer> servicioEspecialidadDao = null;
	private Dao<CiudadPrestador, Integer> ciudadPrestadorDao = null;
	private Dao<CiudadEspecialidad, Integer> ciudadEspecialidadDao = null;
	private Dao<EmpresaEspecialidad, Integer> empresaEspecialidadDao = null;

	private Dao<CiudadPrestadorPA, Integer> ciudadPrestadorPADao = null;

	private Dao<CuadroMedicoRelacion, Integer> cuadroMedicoRelacionDao = null;
	private Dao<CuadroMedicoRelacionPA, Integer> cuadroMedicoRelacionPADao = null;

	private Dao<EmpresaCuidad, Integer> empresaCiudadDao = null;
	private Dao<EmpresaServicio, Integer> empresaServicioDao = null;

	private Dao<PlanEspecialidad, Integer> planEspecialidadDao = null;
	private Dao<PlanPrestador, Integer> planPrestadorDao = null;
	private Dao<ServicioPrestador, Integer> servicioPrestadorDao = null;

	// PA
	private Dao<CiudadPA, Integer> ciudadPADao = null;
	/**
	 * The second set of tables, whose class names end in PA; each has a matching getter and is
	 * created, dropped and cleared together with the others.
	 */
	private Dao<ServicioPA, Integer> servicioPADao = null;
	private Dao<EspecialidadPA, Integer> especialidadPADao = null;
	private Dao<PrestadorPA, Integer> prestadorPADao = null;

	private Dao<EmpresaCuidadPA, Integer> empresaCuidadPADao = null;
	private Dao<ServicioEspecialidadPA, Integer> servicioEspecialidadPADao = null;
	private Dao<EspecialidadPrestadorPA, Integer> especialidadPrestadorPADao = null;

	/**
	 * The null cursor factory selects the default cursors; onCreate and onUpgrade run when the
	 * database is first opened for access, not here.
	 */
	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Tables are created one at a time; if any call throws, the remaining ones are skipped
			// and the exception reaches the catch below.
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
			TableUtils.createTable(connectionSource, PlanEspecialidad.class);
			TableUtils.createTable(connectionSource, EmpresaCuidad.class);
			TableUtils.createTable(connectionSource, EmpresaServicio.class);

			TableUtils.createTable(connectionSource, PlanPrestador.class);
			TableUtils.createTable(connectionSource, ServicioPrestador.class);
			TableUtils.createTable(connectionSource,
					EspecialidadPrestador.class);
			TableUtils.createTable(connectionSource, CiudadPrestador.class);
			TableUtils.createTable(connectionSource, CiudadEspecialidad.class);
			TableUtils
					.createTable(connectionSource, EmpresaEspecialidad.class);

			TableUtils.createTable(connectionSource, ServicioPA.class);
			TableUtils.createTable(connectionSource, EspecialidadPA.class);
			TableUtils.createTable(connectionSource, CiudadPA.class);
			TableUtils.createTable(connectionSource, EmpresaCuidadPA.class);

			TableUtils.createTable(connectionSource, PrestadorPA.class);
			TableUtils.createTable(connectionSource,
					ServicioEspecialidadPA.class);
			TableUtils.createTable(connectionSource,
					EspecialidadPrestadorPA.class);
			TableUtils.createTable(connectionSource, CiudadPrestadorPA.class);

			TableUtils.createTable(connectionSource,
					CuadroMedicoRelacion.class);
			TableUtils.createTable(connectionSource,
					CuadroMedicoRelacionPA.class);
		} catch (SQLException e) {
			// The callback signature cannot throw SQLException, so the failure is logged and
			// rethrown unchecked, and the open that triggered this callback fails.
			Log.e("onCreateDB", e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// Each class created in onCreate is dropped here. Because ignoreErrors is false, a
			// missing table throws, and a table left in place would make its createTable call in
			// onCreate fail because it already exists.
			TableUtils.dropTable(connectionSource, Empresa.class, false);
			TableUtils.dropTable(connectionSource, en_US.class, false);
			TableUtils.dropTable(connectionSource, Plan.class, false);
			TableUtils.dropTable(connectionSource, Servicio.class, false);
			TableUtils.dropTable(connectionSource, Especialidad.class, false);
			TableUtils.dropTable(connectionSource, Ciudad.class, false);
			TableUtils.dropTable(connectionSource, Prestador.class, false);

			TableUtils.dropTable(connectionSource, EmpresaPlan.class, false);
			TableUtils.dropTable(connectionSource,
					ServicioEspecialidad.class, false);
			TableUtils.dropTable(connectionSource, PlanCuidadServicio.class,
					false);
			TableUtils.dropTable(connectionSource, PlanEspecialidad.class,
					false);
			TableUtils
					.dropTable(connectionSource, EmpresaCuidad.class, false);
			TableUtils.dropTable(connectionSource, EmpresaServicio.class,
					false);

			TableUtils.dropTable(connectionSource, PlanPrestador.class, false);
			TableUtils.dropTable(connectionSource, ServicioPrestador.class, false);			
			
			TableUtils.dropTable(connectionSource,
					EspecialidadPrestador.class, false);
			
			TableUtils.dropTable(connectionSource, CiudadPrestador.class, false);
			TableUtils.dropTable(connectionSource, CiudadEspecialidad.class,
					false);
			TableUtils.dropTable(connectionSource, EmpresaEspecialidad.class,
					false);

			TableUtils.dropTable(connectionSource, ServicioPA.class, false);
			TableUtils.dropTable(connectionSource, EspecialidadPA.class, false);
			TableUtils.dropTable(connectionSource, CiudadPA.class, false);
			TableUtils.dropTable(connectionSource, EmpresaCuidadPA.class, false);
			TableUtils.dropTable(connectionSource, PrestadorPA.class, false);
			TableUtils.dropTable(connectionSource, ServicioEspecialidadPA.class,
					false);
			TableUtils.dropTable(connectionSource,
					EspecialidadPrestadorPA.class, false);

			TableUtils
					.dropTable(connectionSource, CiudadPrestadorPA.class, false);
			TableUtils.dropTable(connectionSource, CuadroMedicoRelacion.class,
					false);
			TableUtils.dropTable(connectionSource,
					CuadroMedicoRelacionPA.class, false);

		} catch (SQLException e) {
			// A failed drop stops the remaining drops and skips the rebuild below, and the
			// unchecked exception makes the open fail.
			Log.e("onUpgradeDB", e.getLocalizedMessage());
			throw new RuntimeException(e);
		}
		// Placed outside the try, so it runs only after every drop has succeeded; it recreates the
		// same tables, empty.
		onCreate(db, connectionSource);
	}

	/**
	 * Same pattern in every getter below: build the DAO through the parent helper's getDao on the
	 * first call, keep it in the field, and return the kept instance on later calls until close
	 * clears it.
	 */
	public Dao<en_US, Integer> geten_USDao() throws SQLException {
		if (en_USDao == null) {
			en_USDao = getDao(en_US.class);
		}

		return en_USDao;
	}

	public Dao<Empresa, String> getEmpresaDao() throws SQLException {
		if (empresaDao == null) {
			empresaDao = getDao(Empresa.class);
		}

		return empresaDao;
	}

	public Dao<Plan, String> getPlanDao() throws SQLException {
		if (planDao == null) {
			planDao = getDao(Plan.class);
		}

		return planDao;
	}

	public Dao<Servicio, Integer> getServicioDao() throws SQLException {
		if (servicioDao == null) {
			servicioDao = getDao(Servicio.class);
		}

		return servicioDao;
	}

	public Dao<Especialidad, Integer> getEspecialidadDao() throws SQLException {
		if (especialidadDao == null) {
			especialidadDao = getDao(Especialidad.class);
		}

		return especialidadDao;
	}

	public Dao<Ciudad, Integer> getCiudadDao() throws SQLException {
		if (ciudadDao == null) {
			ciudadDao = getDao(Ciudad.class);
		}

		return ciudadDao;
	}

	public Dao<Prestador, Integer> getPrestadorDao() throws SQLException {
		if (prestadorDao == null) {
			prestadorDao = getDao(Prestador.class);
		}

		return prestadorDao;
	}

	public Dao<EmpresaPlan, Integer> getEmpresaPlanDao() throws SQLException {
		if (empresaPlanDao == null) {
			empresaPlanDao = getDao(EmpresaPlan.class);
		}

		return empresaPlanDao;
	}

	public Dao<ServicioEspecialidad, Integer> getServicioEspecialidadDao()
			throws SQLException {
		if (servicioEspecialidadDao == null) {
			servicioEspecialidadDao = getDao(ServicioEspecialidad.class);
		}

		return servicioEspecialidadDao;
	}

	/**
	 * Backed by the field planciudadServiciosDao, whose spelling differs from this getter's name
	 * and from the class PlanCuidadServicio.
	 */
	public Dao<PlanCuidadServicio, Integer> getPlanCuidadServicioDao()
			throws SQLException {
		if (planciudadServiciosDao == null) {
			planciudadServiciosDao = getDao(PlanCuidadServicio.class);
		}

		return planciudadServiciosDao;
	}

	/**
	 * The getter is spelled Ciudad while the entity class is EmpresaCuidad; the cached field is
	 * empresaCiudadDao.
	 */
	public Dao<EmpresaCuidad, Integer> getEmpresaCiudadDao() throws SQLException {
		if (empresaCiudadDao == null) {
			empresaCiudadDao = getDao(EmpresaCuidad.class);
		}

		return empresaCiudadDao;
	}

	public Dao<EmpresaServicio, Integer> getEmpresaServicioDao()
			throws SQLException {
		if (empresaServicioDao == null) {
			empresaServicioDao = getDao(EmpresaServicio.class);
		}

		return empresaServicioDao;
	}

	public Dao<PlanEspecialidad, Integer> getPlanEspecialidadDao()
			throws SQLException {
		if (planEspecialidadDao == null) {
			planEspecialidadDao = getDao(PlanEspecialidad.class);
		}

		return planEspecialidadDao;
	}

	public Dao<ServicioPrestador, Integer> getServicioPrestadorDao()
			throws SQLException {
		if (servicioPrestadorDao == null) {
			servicioPrestadorDao = getDao(ServicioPrestador.class);
		}

		return servicioPrestadorDao;
	}

	public Dao<PlanPrestador, Integer> getPlanPrestadorDao() throws SQLException {
		if (planPrestadorDao == null) {
			planPrestadorDao = getDao(PlanPrestador.class);
		}

		return planPrestadorDao;
	}

	public Dao<EspecialidadPrestador, Integer> getEspecialidadPrestadorDao()
			throws SQLException {
		if (especialidadPrestadorDao == null) {
			especialidadPrestadorDao = getDao(EspecialidadPrestador.class);
		}

		return especialidadPrestadorDao;
	}

	public Dao<CiudadPrestador, Integer> getCiudadPrestadorDao()
			throws SQLException {
		if (ciudadPrestadorDao == null) {
			ciudadPrestadorDao = getDao(CiudadPrestador.class);
		}

		return ciudadPrestadorDao;
	}

	public Dao<CiudadEspecialidad, Integer> getCiudadEspecialidadDao()
			throws SQLException {
		if (ciudadEspecialidadDao == null) {
			ciudadEspecialidadDao = getDao(CiudadEspecialidad.class);
		}

		return ciudadEspecialidadDao;
	}

	public Dao<EmpresaEspecialidad, Integer> getEmpresaEspecialidadDao()
			throws SQLException {
		if (empresaEspecialidadDao == null) {
			empresaEspecialidadDao = getDao(EmpresaEspecialidad.class);
		}

		return empresaEspecialidadDao;
	}

	public Dao<CiudadPA, Integer> getCiudadPADao() throws SQLException {
		if (ciudadPADao == null) {
			ciudadPADao = getDao(CiudadPA.class);
		}

		return ciudadPADao;
	}

	public Dao<ServicioPA, Integer> getServicioPADao() throws SQLException {
		if (servicioPADao == null) {
			servicioPADao = getDao(ServicioPA.class);
		}

		return servicioPADao;
	}

	public Dao<EspecialidadPA, Integer> getEspecialidadPADao()
			throws SQLException {
		if (especialidadPADao == null) {
			especialidadPADao = getDao(EspecialidadPA.class);
		}

		return especialidadPADao;
	}

	public Dao<PrestadorPA, Integer> getPrestadorPADao() throws SQLException {
		if (prestadorPADao == null) {
			prestadorPADao = getDao(PrestadorPA.class);
		}

		return prestadorPADao;
	}

	/**
	 * The same spelling split occurs in the PA set: this getter returns the EmpresaCuidadPA DAO
	 * held in empresaCuidadPADao.
	 */
	public Dao<EmpresaCuidadPA, Integer> getEmpresaCiudadPADao()
			throws SQLException {
		if (empresaCuidadPADao == null) {
			empresaCuidadPADao = getDao(EmpresaCuidadPA.class);
		}

		return empresaCuidadPADao;
	}

	public Dao<ServicioEspecialidadPA, Integer> getServicioEspecialidadPADao()
			throws SQLException {
		if (servicioEspecialidadPADao == null) {
			servicioEspecialidadPADao = getDao(ServicioEspecialidadPA.class);
		}

		return servicioEspecialidadPADao;
	}

	public Dao<EspecialidadPrestadorPA, Integer> getEspecialidadPrestadorPADao()
			throws SQLException {
		if (especialidadPrestadorPADao == null) {
			especialidadPrestadorPADao = getDao(EspecialidadPrestadorPA.class);
		}

		return especialidadPrestadorPADao;
	}

	/**
	 * Its entity keeps the provider code in column codPunto, so build filters with
	 * CiudadPrestadorPA.CODPREST.
	 */
	public Dao<CiudadPrestadorPA, Integer> getCiudadPrestadorPADao()
			throws SQLException {
		if (ciudadPrestadorPADao == null) {
			ciudadPrestadorPADao = getDao(CiudadPrestadorPA.class);
		}

		return ciudadPrestadorPADao;
	}

	/**
	 * The entity declares no id field, so query it by column values using the CuadroMedicoRelacion
	 * constants.
	 */
	public Dao<CuadroMedicoRelacion, Integer> getCuadroMedicoRelacionDao()
			throws SQLException {
		if (cuadroMedicoRelacionDao == null) {
			cuadroMedicoRelacionDao = getDao(CuadroMedicoRelacion.class);
		}

		return cuadroMedicoRelacionDao;
	}

	public Dao<CuadroMedicoRelacionPA, Integer> getCuadroMedicoRelacionPADao()
			throws SQLException {
		if (cuadroMedicoRelacionPADao == null) {
			cuadroMedicoRelacionPADao = getDao(CuadroMedicoRelacionPA.class);
		}

		return cuadroMedicoRelacionPADao;
	}

	@Override
	public void close() {
		super.close();

		// Every DAO field declared above is cleared here; a new DAO field must be added to this
		// list too, or it will keep its old instance across close.
		en_USDao = null;
		empresaDao = null;
		planDao = null;
		servicioDao = null;
		especialidadDao = null;
		ciudadDao = null;
		prestadorDao = null;

		especialidadPrestadorDao = null;
		planciudadServiciosDao = null;
		empresaPlanDao = null;
		servicioEspecialidadDao = null;
		ciudadPrestadorDao = null;
		ciudadEspecialidadDao = null;
		empresaEspecialidadDao = null;
		ciudadPrestadorPADao = null;
		cuadroMedicoRelacionDao = null;
		cuadroMedicoRelacionPADao = null;
		empresaCiudadDao = null;
		empresaServicioDao = null;
		planEspecialidadDao = null;
		planPrestadorDao = null;
		servicioPrestadorDao = null;
		ciudadPADao = null;
		servicioPADao = null;
		especialidadPADao = null;
		prestadorPADao = null;
		empresaCuidadPADao = null;
		servicioEspecialidadPADao = null;
		especialidadPrestadorPADao = null;

	}
}
