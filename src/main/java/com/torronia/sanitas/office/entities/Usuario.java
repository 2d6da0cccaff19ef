/*
 * Holds the signed-in member's identity as a nested UserDTO, whose fields are filled by name and
 * read only through getters.
 */
package com.torronia.sanitas.office.entities;

import java.io.Serializable;

/**
 * Signed-in member of the virtual office, read by Gson from the "usuario" object of the sign-in
 * reply. userDTO is null when the sign-in was refused.
 */
public class Usuario implements Serializable {

    private UserDTO userDTO;

    public UserDTO getUserDTO() {
        return userDTO;
    }

    /**
     * Must itself be Serializable, because Usuario serializes this field along with itself.
     */
    public static class UserDTO implements Serializable {
        private String name;
        private String surname;
        private String identification;
        /**
         * Kept as a number here, while UsuarioContrato keeps its identification type as text.
         */
        private int tipoIdentificacion;
        private String userName;

        public String getName() {
            return name;
        }

        public String getSurname() {
            return surname;
        }

        public String getIdentification() {
            return identification;
        }

        public int getTipoIdentificacion() {
            return tipoIdentificacion;
        }

        public String getUserName() {
            return userName;
        }
    }
}
