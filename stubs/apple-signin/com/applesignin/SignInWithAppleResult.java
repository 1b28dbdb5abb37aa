package com.applesignin;

/**
 * Stand-in for the sign-in-with-Apple library's result: the signed-in user's optional details.
 */
public class SignInWithAppleResult {

    public static class User {

        private final Name name;
        private final String email;

        public User(Name name, String email) {
            this.name = name;
            this.email = email;
        }

        public Name getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        @Override
        public String toString() {
            return "{\"name\":" + name + ",\"email\":\"" + email + "\"}";
        }
    }

    public static class Name {

        private final String firstName;
        private final String lastName;

        public Name(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        @Override
        public String toString() {
            return "{\"firstName\":\"" + firstName + "\",\"lastName\":\"" + lastName + "\"}";
        }
    }
}
