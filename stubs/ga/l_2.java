package ga;

/*
 * Stand-in for the UI engine's task-queue options (the engine is not rebuilt). It carries no
 * settings.
 */
public class l_2 {
}
