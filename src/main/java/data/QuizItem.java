package data;

/**
 * One quiz in a list: its id, Russian name and stored level.
 */
public class QuizItem {
    /**
     * Filled from a category entry's quiz_id and quiz_rus_name.
     */
    public String id, name;
    public int level;

    public QuizItem(String id, String name, int level) {
        this.id = id;
        this.name = name;
        this.level = level;
    }
}
