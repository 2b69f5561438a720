/*
 * Immutable value holding a person's name, email, timestamp and time-zone offset. It is copied
 * from a JGit PersonIdent by of or ofNullable, or given directly to the constructor. All four
 * fields take part in equals and hashCode, while toString shows only the name, email and date.
 */
package bravarix;

import java.util.Date;
import java.util.Objects;

import org.eclipse.jgit.lib.PersonIdent;

public class PersonStamp {
    /**
     * Shared placeholder whose name and email are both "?".
     */
    public static final PersonStamp UNKNOWN = of(new PersonIdent("?", "?"));
    private final String name;
    private final String email;
    private final Date when;
    private final int tzOffset;

    public static PersonStamp of(PersonIdent ident) {
        if (ident == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            PersonStamp stamp = new PersonStamp(ident.getName(), ident.getEmailAddress(), ident.getWhen(), ident.getTimeZoneOffset());
            if (stamp == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return stamp;
            }
        }
    }

    /**
     * Null in gives null out, and any other ident goes through of.
     */
    public static PersonStamp ofNullable(PersonIdent ident) {
        return ident == null ? null : of(ident);
    }

    /**
     * No field is checked, so name, email and when may each be null, and equals, hashCode and
     * toString all allow for that.
     */
    public PersonStamp(String name, String email, Date when, int tzOffset) {
        this.name = name;
        this.email = email;
        this.when = when;
        this.tzOffset = tzOffset;
    }

    @Override
    public int hashCode() {
        // XOR of the four parts, using 0 for a null string or date, which matches the null-aware
        // comparison in equals.
        return (this.name != null ? this.name.hashCode() : 0)
                ^ (this.email != null ? this.email.hashCode() : 0)
                ^ (this.when != null ? this.when.hashCode() : 0)
                ^ this.tzOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o.getClass() == this.getClass()) {
            PersonStamp other = (PersonStamp) o;
            return Objects.equals(this.name, other.name) && Objects.equals(this.email, other.email)
                    && Objects.equals(this.when, other.when) && this.tzOffset == other.tzOffset;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return this.name + " <" + this.email + "> " + this.when;
    }

    public String getName() {
        return this.name;
    }

    public String getEmail() {
        return this.email;
    }

    public Date getWhen() {
        return this.when;
    }
}
